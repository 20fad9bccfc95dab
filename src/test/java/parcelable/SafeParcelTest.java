package parcelable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeParcelTest {

    private static Parcel written(android.os.Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void parceledValuesReadBackThroughTheirCreators() {
        LabeledCount count = LabeledCount.CREATOR.createFromParcel(written(new LabeledCount("coins", 250)));
        StringPair pair = StringPair.CREATOR.createFromParcel(written(new StringPair("a", "b")));

        assertEquals("coins", count.label);
        assertEquals(250, count.count);
        assertEquals("a", pair.first);
        assertEquals("b", pair.second);
    }

    @Test
    public void nullStringIsLeftOutAndReadsBackAsNull() {
        StringPair pair = StringPair.CREATOR.createFromParcel(written(new StringPair(null, "b")));

        assertNull(pair.first);
        assertEquals("b", pair.second);
    }
}
