package software.torrozo.nebulous.jobs;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import app.game.GameMode;
import app.game.Hat;
import app.game.TimeUtil;
import app.model.GameScreen;
import app.util.DisplayUtils;
import game.Player;
import ui.adapter.AvatarAdapter;
import ui.adapter.GameModeSpinnerAdapter;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.GameFrames;
import software.torrozo.nebulous.application.MainActivity;

public class SkinJobsTest extends SignedInScreens {

    @Test
    public void hatBoughtSelectedAndKept() throws Exception {
        MainActivity a = signIn("mia@example.com");
        buyPlasma(a, "mia-1");
        long held = a.lastSentTime.get();
        show(a, GameScreen.SELECTING_AVATAR);
        await("prices", () -> shown(a).contains(a.getString(R.string.CONNECTED)));
        click(a, R.id.bHat);
        GridView grid = a.findViewById(R.id.gvAvatar);
        Hat hat = ((AvatarAdapter) grid.getAdapter()).getTrophy(1);
        grid.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(shownDialog().contains("300 " + a.getString(R.string.Plasma)));
        answer(null, DialogInterface.BUTTON_POSITIVE);
        String left = String.format("%,d", held - 300);
        await("plasma spent", () -> left.contentEquals(((TextView) a.findViewById(R.id.tvPlasma)).getText()));
        grid.performItemClick(null, 1, 1);
        await("hat worn", () -> a.currentScreen != GameScreen.SELECTING_AVATAR && a.settings.blobConfig.hat == hat);

        // the account owns it: picked at once next time
        a.settings.blobConfig.hat = Hat.none;
        show(a, GameScreen.SELECTING_AVATAR);
        await("prices", () -> shown(a).contains(a.getString(R.string.CONNECTED)));
        click(a, R.id.bHat);
        ((GridView) a.findViewById(R.id.gvAvatar)).performItemClick(null, 1, 1);
        await("hat worn", () -> a.currentScreen != GameScreen.SELECTING_AVATAR && a.settings.blobConfig.hat == hat);
    }

    @Test
    public void blobColourAndColouredNameSavedAndShown() throws Exception {
        MainActivity a = signIn("nina@example.com");
        buyPlasma(a, "nina-1");
        show(a, GameScreen.BLOB_COLOR);
        click(a, R.id.bEnable);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        click(a, R.id.bMode);
        GridView palette = a.findViewById(R.id.gvPalette);
        int picked = DisplayUtils.decodeRgb332((Byte) palette.getAdapter().getItem(3));
        palette.performItemClick(null, 3, 3);
        click(a, R.id.bDone);
        assertEquals(TimeUtil.encodeColor(TimeUtil.toBlobColor(picked)), a.settings.blobConfig.blobColor);
        // the unlock is the account's: the colour stays on, shown next time
        show(a, GameScreen.BLOB_COLOR);
        await("colour kept", () -> a.findViewById(R.id.vFG).isShown() && ((CheckBox) a.findViewById(R.id.cbEnabled)).isChecked());

        show(a, GameScreen.ACCOUNT_MENU);
        pickNameColour(a, R.id.ibNameColor, 3);

        // the account's name as the account service hands it to the next sign-in
        CharSequence name = ((TextView) signIn("nina@example.com").findViewById(R.id.tvName)).getText();
        ForegroundColorSpan[] spans = ((Spanned) name).getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals("nina".length(), spans.length);
        for (ForegroundColorSpan span : spans)
            assertEquals(picked, span.getForegroundColor());
    }

    /**
     * Hat, blob colour and name colours picked on the game menu's skin screens are the own
     * player's look in the next single-player game, whose packets all decode.
     */
    @Test
    public void lookPickedFromTheGameMenuIsTheOwnPlayersInTheNextGame() throws Exception {
        StringBuilder log = new StringBuilder();
        Handler errors = new Handler() {
            @Override public void publish(LogRecord r) { log.append(r.getMessage()).append('\n'); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        Logger.getLogger("nebulous").addHandler(errors);
        try {
            MainActivity a = signIn("pia@example.com");
            buyPlasma(a, "pia-1");
            show(a, GameScreen.HOME_MENU);
            playSinglePlayer(a);
            a.onBackPressed();
            await("the game menu", () -> a.currentScreen == GameScreen.GAME_MENU);
            click(a, R.id.ibHat);
            await("prices", () -> shown(a).contains(a.getString(R.string.CONNECTED)));
            GridView grid = a.findViewById(R.id.gvAvatar);
            Hat hat = ((AvatarAdapter) grid.getAdapter()).getTrophy(1);
            grid.performItemClick(null, 1, 1);
            ShadowLooper.idleMainLooper();
            answer(null, DialogInterface.BUTTON_POSITIVE);
            grid.performItemClick(null, 1, 1);
            await("hat worn", () -> a.currentScreen == GameScreen.GAME_MENU && a.settings.blobConfig.hat == hat);
            click(a, R.id.ibBlobColor);
            click(a, R.id.bEnable);
            answer(null, DialogInterface.BUTTON_POSITIVE);
            click(a, R.id.bMode);
            GridView palette = a.findViewById(R.id.gvPalette);
            byte code = (Byte) palette.getAdapter().getItem(3);
            palette.performItemClick(null, 3, 3);
            click(a, R.id.bDone);
            await("the game menu", () -> a.currentScreen == GameScreen.GAME_MENU);
            pickNameColour(a, R.id.ibNameColors, 5);
            byte[] nameColours = a.settings.getPlayerAliasColors();

            // the next game, from the home screen
            show(a, GameScreen.HOME_MENU);
            playSinglePlayer(a);
            Player self = a.gameClient.getCurrentGame().getLocalPlayer();
            assertEquals(hat, self.hat);
            assertEquals(DisplayUtils.decodeRgb332(code), self.color);
            assertTrue(nameColours.length > 0 && nameColours[0] != -1);
            assertArrayEquals(nameColours, self.nameBytes);
            assertFalse(log.toString(), log.toString().contains("Error handling message"));
        } finally {
            Logger.getLogger("nebulous").removeHandler(errors);
        }
    }

    @Test
    public void customSkinUploadedAndManaged() throws Exception {
        MainActivity a = signIn("omar@example.com");
        buyPlasma(a, "omar-1");
        show(a, GameScreen.CUSTOMIZE_AVATAR);
        click(a, R.id.bEnableCustomSkin);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        // the user lets the app read the picture and picks one
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = File.createTempFile("skin", ".png");
        picture.deleteOnExit();
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(a, R.id.bFile);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        pause();
        click(a, R.id.bAccountUploads);
        await("upload open", () -> a.findViewById(R.id.iUpload1).findViewById(R.id.bUpload).isEnabled());
        a.findViewById(R.id.iUpload1).findViewById(R.id.bUpload).performClick();
        click(a, R.id.bUpload);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        await("upload answered", () -> a.currentScreen == GameScreen.MANAGING_CUSTOM_SKINS);
        assertEquals("Approved.", shownDialog());
        await("slot 1 used", () -> slotStatus(a, R.id.iUpload1).equals(a.getString(R.string.Approved)));

        // moved to the third place (the move asks for the list again, which AccountApi drops within 100 ms of the last)
        pause();
        a.findViewById(R.id.iUpload1).findViewById(R.id.bMove).performClick();
        answer("3", DialogInterface.BUTTON_POSITIVE);
        await("moved", () -> slotStatus(a, R.id.iUpload3).equals(a.getString(R.string.Approved)));
        assertEquals(a.getString(R.string.Empty), slotStatus(a, R.id.iUpload1));

        // moved back: the list now ends at slot 1, and tapping the emptied third slot applies nothing
        pause();
        a.findViewById(R.id.iUpload3).findViewById(R.id.bMove).performClick();
        answer("1", DialogInterface.BUTTON_POSITIVE);
        await("moved back", () -> slotStatus(a, R.id.iUpload1).equals(a.getString(R.string.Approved)) && slotStatus(a, R.id.iUpload3).equals(a.getString(R.string.Empty)));
        View emptied = a.findViewById(R.id.iUpload3).findViewById(R.id.ivSkin);
        assertTrue(emptied.isShown() && emptied.isEnabled());
        emptied.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(GameScreen.MANAGING_CUSTOM_SKINS, a.currentScreen);

        // a picture picked for pet 1, then blob 1 shown and saved: blob 1 keeps its uploaded skin
        int uploaded = a.settings.blobConfig.customSkinID;
        assertNotEquals(0, uploaded);
        show(a, GameScreen.CUSTOMIZE_AVATAR);
        click(a, R.id.bPet1);
        click(a, R.id.bFile);
        picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        click(a, R.id.bBlob);
        click(a, R.id.bSave);
        assertEquals(uploaded, a.settings.blobConfig.customSkinID);
    }

    /** The name colour screen opened with that button: unlocked, every letter selected, the palette's colour at that position set. */
    private static void pickNameColour(MainActivity a, int button, int position) throws Exception {
        click(a, button);
        click(a, R.id.bEnable);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        click(a, R.id.bInvertSelection);
        click(a, R.id.bMode);
        ((GridView) a.findViewById(R.id.gvPalette)).performItemClick(null, position, position);
        click(a, R.id.bDone);
    }

    /** Home: mode FFA, Single player, Play; the game runs a few frames. */
    private static void playSinglePlayer(MainActivity a) throws Exception {
        Spinner modes = a.findViewById(R.id.sGameModes);
        modes.setSelection(((GameModeSpinnerAdapter) modes.getAdapter()).findPosition(GameMode.FFA));
        click(a, R.id.bSinglePlayer);
        click(a, R.id.bPlay);
        for (int i = 0; i < 80 && a.currentScreen != GameScreen.IN_GAME; i++)
            GameFrames.frame(a);
        assertEquals(GameScreen.IN_GAME, a.currentScreen);
        for (int i = 0; i < 20; i++)
            GameFrames.frame(a);
    }

    static String slotStatus(MainActivity a, int slot) {
        return ((TextView) a.findViewById(slot).findViewById(R.id.tvStatus)).getText().toString();
    }
}
