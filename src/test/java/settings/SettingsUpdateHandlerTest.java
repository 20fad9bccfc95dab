package settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsUpdateHandlerTest {

    /** Records which toggle the handler switched and to what. */
    static final class Toggles implements ToggleListener {
        final List<String> calls = new ArrayList<>();
        public void onSoundChanged(boolean enabled) { calls.add("sound " + enabled); }
        public void onMusicChanged(boolean enabled) { calls.add("music " + enabled); }
        public void onVibrationChanged(boolean enabled) { calls.add("vibration " + enabled); }
        public void onNotificationsChanged(boolean enabled) { calls.add("notifications " + enabled); }
        public void onAutoPlayChanged(boolean enabled) { calls.add("autoplay " + enabled); }
    }

    @Test
    public void eachScreenReadsItsOwnSettingFromTheReply() throws Exception {
        JSONObject reply = new JSONObject("{\"mailNotifications\":true,\"VIPEnabled\":false,"
                + "\"clickEnabled\":true,\"xpBoostEnabled\":false,\"massBoostEnabled\":true}");
        Toggles toggles = new Toggles();
        for (int index = 0; index <= 5; index++) {
            new SettingsUpdateHandler(toggles, index).handle("UpdateSettings", reply);
        }
        // indices above 3 all read the mass boost setting
        assertEquals(List.of("vibration true", "music false", "sound true", "autoplay false",
                "notifications true", "notifications true"), toggles.calls);
    }

    @Test(expected = org.json.JSONException.class)
    public void replyWithoutTheSettingThrows() throws Exception {
        new SettingsUpdateHandler(new Toggles(), 2).handle("UpdateSettings", new JSONObject("{\"VIPEnabled\":true}"));
    }
}
