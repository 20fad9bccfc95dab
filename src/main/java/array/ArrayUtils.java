package array;

import java.util.Objects;

/**
 * Small helpers over arrays.
 */
public final class ArrayUtils
{
    private ArrayUtils()
    {
    }

    /** Whether the array holds an element equal to value. */
    public static boolean contains(Object[] array, Object value)
    {
        for (Object o : array)
            if (Objects.equals(o, value))
                return true;
        return false;
    }
}
