package software.torrozo.nebulous.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import app.action.EatDots;
import app.model.GameScreen;
import app.voice.ChannelType;
import app.voice.ListeningState;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.control.ButtonMode;

/** The options screen, the game's sound effects and voice chat, through the running activity. */
@RunWith(RobolectricTestRunner.class)
public class OptionsSoundVoiceTest {
    private ActivityController<MainActivity> controller;

    /** MainActivity from its launcher intent, as the app starts. */
    private MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The options change what they name, the stick size and the buttons' side reach the touch
     * controller, and leaving the screen saves them: the recreated activity reads them back.
     */
    @Test
    public void optionsAreAppliedSavedAndReadBack() {
        MainActivity a = start();
        a.changeState(GameScreen.OPTIONS_MENU, NavigationAction.ADD);
        ShadowLooper.idleMainLooper();
        // the game view's size, as the renderer hands it to the controller
        a.gameNotifier.setViewSize(800, 480);

        CheckBox pets = a.findViewById(R.id.cbPetsEnabled);
        assertTrue(pets.isChecked());
        pets.performClick();
        assertFalse(a.settings.petsEnabled);
        a.findViewById(R.id.bSound).performClick();
        assertFalse(a.settings.soundEnabled);
        // the stick size slider runs backwards: 90 is a small stick setting, a wide stick radius
        ((SeekBar) a.findViewById(R.id.sbStickSize)).setProgress(90);
        assertEquals(10, a.settings.stickSize);
        assertEquals(55.0F, a.gameNotifier.stickRadius, 0.01F);
        assertTrue(a.gameNotifier.abilityRect.right < 400);
        ((Spinner) a.findViewById(R.id.sButtonMode)).setSelection(ButtonMode.RIGHT.ordinal());
        ShadowLooper.idleMainLooper();
        assertTrue(a.gameNotifier.abilityRect.left > 400);
        a.findViewById(R.id.bClose).performClick();
        ShadowLooper.idleMainLooper();

        controller.recreate();
        ShadowLooper.idleMainLooper();
        MainActivity b = controller.get();
        assertNotSame(a, b);
        assertFalse(b.settings.petsEnabled);
        assertFalse(b.settings.soundEnabled);
        assertEquals(ButtonMode.RIGHT, b.settings.buttonMode);
        assertEquals(55.0F, b.gameNotifier.stickRadius, 0.01F);
        b.changeState(GameScreen.OPTIONS_MENU, NavigationAction.ADD);
        ShadowLooper.idleMainLooper();
        assertFalse(((CheckBox) b.findViewById(R.id.cbPetsEnabled)).isChecked());
        assertEquals(90, ((SeekBar) b.findViewById(R.id.sbStickSize)).getProgress());
    }

    /** A game event plays its sound through the SoundPool while sound is on, and none once the options turn it off. */
    @Test
    public void gameEventsPlayTheirSoundWhileSoundIsOn() throws Exception {
        MainActivity a = start();
        // the user's media volume (Robolectric starts it at 0)
        AudioManager audio = a.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(a.effectRenderer, "soundPool"));
        pool.notifyResourceLoaded(R.raw.eat_dot, true);
        // in the game, as the client switches once it has joined
        a.changeState(GameScreen.IN_GAME, NavigationAction.IGNORE);
        ShadowLooper.idleMainLooper();

        // the world hands the local player's event to the activity
        a.onPositionUpdate(a.gameClient.getCurrentGame(), new EatDots(), 100, 100, 50, 1000, 50, 1000);
        waitFor(() -> pool.wasResourcePlayed(R.raw.eat_dot));

        a.changeState(GameScreen.OPTIONS_MENU, NavigationAction.ADD);
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.bSound).performClick();
        a.changeState(GameScreen.IN_GAME, NavigationAction.IGNORE);
        ShadowLooper.idleMainLooper();
        pool.clearPlayed();
        a.onPositionUpdate(a.gameClient.getCurrentGame(), new EatDots(), 100, 100, 50, 1000, 50, 1000);
        Thread.sleep(100);
        assertFalse(pool.wasResourcePlayed(R.raw.eat_dot));
    }

    /**
     * The game screen's voice button switches voice chat through the game's connection: listening,
     * then the microphone on, whose voice is packed and handed to GameClient, comes back through
     * the game and reaches AudioTrack; then off.
     */
    @Test
    public void voiceButtonSwitchesVoiceChatFromMicrophoneToSpeaker() throws Exception {
        MainActivity a = start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone hears a loud square wave, in real time (8000 samples of 2 bytes a second)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    buffer[offset + i] = 0;
                    buffer[offset + i + 1] = (byte) (i % 4 == 0 ? 40 : -40);
                }
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        List<byte[]> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));

        a.chatFragment.voiceChatButton.performClick();
        // the voice chat warning first
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.dataStore.stateFor(ChannelType.GAME) == ListeningState.LISTENING);
        a.chatFragment.voiceChatButton.performClick();
        waitFor(() -> a.dataStore.stateFor(ChannelType.GAME) == ListeningState.ON);
        waitFor(() -> !played.isEmpty());
        assertArrayEquals(new byte[] {0, 40, 0, -40, 0, 40}, Arrays.copyOf(played.get(0), 6));

        a.chatFragment.voiceChatButton.performClick();
        waitFor(() -> a.dataStore.stateFor(ChannelType.GAME) == ListeningState.OFF);
    }
}
