package software.torrozo.nebulous.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.ArrayAdapter;
import listeners.SpinnerEventsListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloseableSpinnerTest {

    @Test
    public void focusComingBackAfterAClickReportsTheDropdownClosedOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CloseableSpinner spinner = new CloseableSpinner(activity, null);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new String[]{"a", "b"}));
        activity.setContentView(spinner);
        int[] counts = new int[2];
        spinner.setSpinnerEventsListener(new SpinnerEventsListener() {
            @Override
            public void onSpinnerOpened() {
                counts[0]++;
            }

            @Override
            public void onSpinnerClosed() {
                counts[1]++;
            }
        });

        // focus without a click before it is no close
        spinner.onWindowFocusChanged(true);
        assertEquals(0, counts[1]);

        spinner.performClick();
        assertEquals(1, counts[0]);
        spinner.onWindowFocusChanged(true);
        spinner.onWindowFocusChanged(true);
        assertEquals(1, counts[1]);
    }
}
