package filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an edit through only when the text it leaves is a whole number from min to max.
 */
public class InputRangeFilter implements InputFilter
{
    private final int min;
    private final int max;

    public InputRangeFilter(int min, int max)
    {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        // An emptied field is allowed so the number can be typed anew.
        if (result.isEmpty())
            return null;
        try
        {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max)
                return null;
        }
        catch (NumberFormatException ignored)
        {
        }
        return "";
    }
}
