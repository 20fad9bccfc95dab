/*
 * Shows the free rewards menu, with a wheel button, a giveaways link, a Done button and a line
 * about a running sale. On resume it shows a loading line and checks in with the account service.
 * The check-in callback queues any daily reward and then calls updateSaleInfo, which decides from
 * the activity's stored sale data whether to show the sale end time. The fragment registers as a
 * pending-events listener between onResume and onPause, but every GameListener callback here is
 * empty.
 */
package software.torrozo.nebulous.application;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.model.GameListener;
import app.model.GameScreen;
import app.model.IntPairListener;
import app.model.PurchaseRecord;
import app.model.RewardEntry;
import app.model.RewardType;

import app.game.Avatar;
import app.game.EjectType;
import app.game.GameClient;
import app.game.Halo;
import app.game.Hat;
import app.game.MatchStats;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PlayerRecord;
import app.game.PurchaseSource;
import app.game.Rank;
import app.game.Theme;

import software.torrozo.nebulous.R;

public class FreeRewardsFragment extends AccountHeaderFragment implements View.OnClickListener, GameListener {
    public static final String TAG = FreeRewardsFragment.class.getName();

    Button wheelButton, giveawaysButton, doneButton;
    private TextView saleInfoText;

    /**
     * A sale counts as running only while the current time is before activity.lastUpdate and
     * activity.playerList contains the offers source. In that case the end time is shown in the
     * device locale's short date and time form, and the sale line and wheel button are shown in
     * pink.
     */
    public void updateSaleInfo(int saleDiscount) {
        if (activity == null)
            return;

        if (new Date().before(activity.lastUpdate) && activity.playerList.contains(PurchaseSource.OFFERS)) {
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
            saleInfoText.setText(getString(R.string.Double_Plasma__) + "\n" +  getString(R.string.Ends) + " " +
                    dateFormat.format(activity.lastUpdate.getTime()));
            saleInfoText.setVisibility(View.VISIBLE);

            saleInfoText.setTextColor(getResources().getColor(R.color.HotPink));
            wheelButton.setTextColor(getResources().getColor(R.color.HotPink));
        }
        else {
            saleInfoText.setVisibility(View.INVISIBLE);
            wheelButton.setTextColor(getResources().getColor(R.color.text_white));
        }

        // Redraws the account header after the sale state is settled, in both branches.
        super.updateHeaderMode(HeaderMode.ACCOUNT);
    }


    @Override
    public void onClick(View v) {
        if (activity.gameClient.getConnectionState() == GameClient.ConnectionState.DISCONNECTED) {
            if (v == doneButton) {
                activity.onBackPressed();
            } else if (v == wheelButton) {
                activity.changeState(GameScreen.WHEEL, NavigationAction.ADD);
            } else if (v == giveawaysButton) {
                // Tries the YouTube app first. If it isn't installed, the link is opened in any
                // app that can view it.
                try {
                    Intent youtube = new Intent(Intent.ACTION_VIEW);
                    youtube.setPackage("com.google.android.youtube");
                    youtube.setData(Uri.parse("https://www.youtube.com/playlist?list=EXAMPLE_PLAYLIST_ID"));
                    startActivity(youtube);
                } catch (ActivityNotFoundException e1) {
                    try {
                        Intent youtube = new Intent(Intent.ACTION_VIEW);
                        youtube.setData(Uri.parse("https://www.youtube.com/playlist?list=EXAMPLE_PLAYLIST_ID"));
                        startActivity(youtube);
                    } catch (ActivityNotFoundException e2) {
                        //Ignore, nothing can open the link
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_free_jank, container, false);

        super.bindViews(v);
        wheelButton = (Button) v.findViewById(R.id.bWheel);
        giveawaysButton = (Button) v.findViewById(R.id.bGiveaways);
        doneButton = (Button) v.findViewById(R.id.bDone);
        saleInfoText = (TextView)v.findViewById(R.id.tvSaleInfo);

        this.onConfigurationChanged(getResources().getConfiguration());
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        activity.pendingEvents.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The sale line shows a loading text until the check-in callback calls updateSaleInfo.
        saleInfoText.setText(getString(R.string.Loading___));
        saleInfoText.setTextColor(getResources().getColor(R.color.text_white));
        saleInfoText.setVisibility(View.VISIBLE);

        activity.pendingEvents.addListener(this);

        // The service returns the daily reward amount and a sale figure. A reward of zero or less
        // is neither logged nor queued.
        activity.account.checkIn(activity.settings.loginTicket, new IntPairListener() {
            @Override
            public void onPair(int dailyReward, int saleDiscount) {
                if (activity == null)
                    return;

                if (dailyReward > 0) {
                    activity.appState.logEarn(RewardType.DAILY_REWARD.toString(), dailyReward);
                    activity.queueReward(new RewardEntry(RewardType.DAILY_REWARD, dailyReward, 1, null));
                }

                updateSaleInfo(saleDiscount);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        wheelButton.setOnClickListener(this);
        giveawaysButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onUpdate() {}

    @Override
    public void onTextMessage(String text, boolean capture_next_chat, String pendingMessage) {}

    @Override
    public void onSettingsUpdate(MatchStats stats, PlayerRecord record, Set<Avatar> unlocked_avatars,
                                 String nametag, String nametagGold, byte[] stashed_payload,
                                 int next_nametag_cost, long nametagGoldDays,
                                 int tourney_bans, long tourney_ban_timestamp, boolean successfulPurchase,
                                 Set<EjectType> unlocked_ejects, boolean can_show_ghosts, Set<Integer> unlockFlags,
                                 Map<Byte, Pet> unlocked_pets, Set<Hat> unlocked_hats,
                                 Set<ParticleType> unlocked_particles, Set<Halo> unlocked_halos,
                                 Set<Integer> hatsSeen, boolean hasAccountAlert, Set<Integer> new_blob_skins,
                                 int arenaSolos, boolean rainbow_blob) {}

    @Override
    public void onGameStateUpdate(String team_name, byte[] team_state, String party_name, String party_link, byte[] party_state,
                                  Theme[] ignore, int mql_score, int mql_rank, long mql_bracket, Rank mql_sub_rank,
                                  long server_number, int client_count, boolean is_tourney, Rank party_rank, int aiSolos,
                                  String ranking, int tourneyWins, int tourneyPlayed, String duo_name, byte[] stashed_settings,
                                  Date graciousness_period, Rank duo_rank, int duo_elo) {}

    @Override
    public void onDataReceived(String server, byte[] data, Rank showRank, int place) {}
    @Override
    public void onIntChanged(String player, int count) {}
    @Override
    public void onFlagChanged(String player, boolean flag) {}
    @Override
    public void onBooleanChanged(boolean newRound) {}
    @Override
    public void onReset() {}
    @Override
    public void onPurchases(List<PurchaseRecord> purchases) {}

}
