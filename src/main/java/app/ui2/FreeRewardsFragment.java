/*
 * Shows the free-rewards screen: wheel, giveaways and done buttons plus a sale-info line. Each
 * time the fragment resumes, it registers as a player-stats observer and shows a loading message.
 * It also posts a CheckIn request whose reply is routed through a TaskDispatcher built with this
 * fragment, and may offer a present dialog. onPause removes the observer again, so each
 * registration is paired with a removal. Button presses act only while the game connection is
 * DISCONNECTED. Every PlayerStatsListener callback has an empty body, so the registration brings
 * no work of its own here.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import app.account.AccountSettings;
import app.dispatch.TaskDispatcher;
import app.game.AvatarUtils;
import app.game.Effect;
import app.game.ElementType;
import app.game.GuildRank;
import app.game.SessionStats;
import app.network.ServerMessageHandler;
import app.res.PermissionCompat;
import app.util.GameUtils;
import settings.AccountApi;
import settings.PlayerStatsListener;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class FreeRewardsFragment extends BaseFragment implements View.OnClickListener, PlayerStatsListener {
    /**
     * Starts at -1, so with presentDay 0 the check -1 < 0 passes and the present is offered. Being
     * static, it outlives any single fragment instance; this class only reads it.
     */
    public static int lastOpenedDay = -1;
    public Button wheelButton;
    public Button giveawaysButton;
    public Button doneButton;
    public TextView saleInfoText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_jank, container, false);
        bindViews(view);
        wheelButton = view.findViewById(R.id.bWheel);
        giveawaysButton = view.findViewById(R.id.bGiveaways);
        doneButton = view.findViewById(R.id.bDone);
        saleInfoText = view.findViewById(R.id.tvSaleInfo);
        // Runs the configuration handler once at creation with the configuration from x0(), so the
        // initial layout goes through the same path as later changes.
        this.onConfigurationChanged(this.x0().getConfiguration());
        return view;
    }

    @Override
    public final void onPause() {
        U = true;
        // Removing here matches the addObserver in onResume, so pause/resume cycles do not pile up
        // registrations.
        activity.observers.removeObserver(this);
    }

    @Override
    public final void onResume() {
        U = true;
        saleInfoText.setText(this.A0(R.string.Loading___));
        // The text colour is reset to white on every resume, whatever colour an earlier screen
        // state left behind.
        saleInfoText.setTextColor(PermissionCompat.getColorCompat(activity, R.color.text_white));
        saleInfoText.setVisibility(View.VISIBLE);
        activity.observers.addObserver(this);
        AccountApi api = activity.networkClient;
        String loginTicket = activity.gameState.loginTicket;
        TaskDispatcher dispatcher = new TaskDispatcher(28, this);
        api.postRequest("CheckIn", null, 1, new ServerMessageHandler(api, 23, dispatcher));
        int presentDay = AvatarUtils.presentDay;
        // Example: presentDay 3 with lastOpenedDay 2 shows the dialog; lastOpenedDay 3, or a
        // negative presentDay, does not.
        boolean showPresent = presentDay >= 0 && FreeRewardsFragment.lastOpenedDay < presentDay;
        if (showPresent) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            ImageView presentImage = new ImageView(activity);
            // The value from GameUtils.rollSeededValue(0) is used directly as the drawable
            // resource id for the present image.
            presentImage.setImageResource(GameUtils.rollSeededValue(0));
            builder.setView(presentImage);
            builder.setTitle(A0(R.string.Open_Present));
            builder.setPositiveButton(A0(R.string.OPEN), new com.facebook.login.g_2(9, this));
            builder.show();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wheelButton.setOnClickListener(this);
        giveawaysButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        final MainActivity activity = this.activity;
        // In any other connection state every press is ignored, the done button included.
        if (activity.game.connectionState == Effect.DISCONNECTED) {
            if (view == doneButton) {
                activity.onBackPressed();
            } else if (view == wheelButton) {
                activity.sendRequest((byte) 58, (byte) 0);
            } else if (view == giveawaysButton) {
                // try the YouTube app first, then any viewer
                try {
                    // Both attempts are wrapped in catches, so when neither intent can be handled
                    // the press leaves the screen unchanged.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setPackage("com.google.android.youtube");
                    intent.setData(Uri.parse("https://www.youtube.com/playlist?list=PL0000000000000000000000000000000"));
                    g1(intent);
                } catch (Exception appError) {
                    Level warning = Level.WARNING;
                    appError.getMessage();
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse("https://www.youtube.com/playlist?list=PL0000000000000000000000000000000"));
                        g1(intent);
                    } catch (Exception viewerError) {
                        Level severe = Level.SEVERE;
                        viewerError.getMessage();
                    }
                }
            }
        }
    }

    @Override
    public final void onAccountDetails(int value0, int value1, int value2, int value3, int value4, int value5, int value6, long time0, long time1, String text0, String text1, String text2, String text3, Date date, GuildRank rank0, GuildRank rank1, GuildRank rank2, boolean flag0, boolean flag1, byte[] data0, byte[] data1, byte[] data2, ElementType[] elements) {
    }

    @Override
    public final void onStatusMessage(int code, String message) {
    }

    @Override
    public final void onConnectionChanged(boolean connected) {
    }

    @Override
    public final void onChatReceived(String sender, String message, boolean flag) {
    }

    @Override
    public final void onDisconnected() {
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onStatsLoaded(SessionStats stats, AccountSettings settings, Set set0, String text0, String text1, byte[] data, boolean flag0, Set set1, boolean flag1, HashSet hashSet0, HashMap map, Set set2, Set set3, Set set4, HashSet hashSet1, boolean flag2, HashSet hashSet2, boolean flag3) {
    }

    @Override
    public final void onNameChanged(String name) {
    }

    @Override
    public final void onPurchasesChanged(ArrayList purchases, boolean flag) {
    }

    @Override
    public final void onCoinsChanged(int coins) {
    }
}
