/*
 * Shows clan members as rows in a list and turns taps on a row's buttons into clan and game
 * actions. Each member is a ServerListing whose fields hold the member's rank, favorite flag,
 * current room and dates. getView inflates or reuses a row and calls bindMember to set icons,
 * labels and which buttons show. In MANAGING mode it also wires the buttons to confirmation
 * dialogs, which then call the account or game client. refreshStatuses takes status arrays, writes
 * them into the matching listings, marks the rest OFFLINE, then re-sorts with compareMembers and
 * redraws.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

import logging.Logger;

import app.dialog.DialogHelper;
import app.util.DisplayUtils;

import app.model.GameScreen;

import app.game.Flavor;
import app.game.GameLoop;
import app.game.GameMode;
import app.game.InviteStatus;
import app.game.Rank;
import app.game.Region;
import app.game.ServerListing;
import app.game.Visibility;
import app.game.XpCurve;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

/**
 * Holds ServerListing items in ArrayAdapter's own list, so remove, sort and getItem all act on
 * that list. The activity supplies settings, account, game client and navigation state to every
 * handler.
 */
public class ClanMemberAdapter extends ArrayAdapter<ServerListing>
{
    /**
     * Gives access to account, gameClient, settings and the name sets. Dialog callbacks check it
     * for null before acting.
     */
    private final MainActivity activity;

    /**
     * Sets how getView treats action buttons. MANAGING attaches their click handlers and the row
     * tap. SELECTING hides all six action buttons. The favorite heart stays clickable in both
     * modes.
     */
    public enum ViewMode
    {
        MANAGING, SELECTING
    }

    /**
     * Fixed at construction, so one adapter keeps a single mode for its whole life.
     */
    private final ViewMode mode;

    /**
     * The list starts empty. Callers fill it through ArrayAdapter methods and then keep it current
     * with refreshStatuses.
     */
    public ClanMemberAdapter(MainActivity activity, ViewMode mode)
    {
        // Passes the row layout to ArrayAdapter, but getView inflates that same layout itself, so
        // this resource id is only a default.
        super(activity, R.layout.item_clan_member);
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Positive-button handler of the remove dialog. It differs from unbanMember only in the true
     * flag it passes to removeClanMember.
     */
    private void banMember(ServerListing server, DialogInterface dialog, int which)
    {
        if (activity == null)
            return;

        // Asks the account to remove the member with the ban flag set. The row then leaves the
        // local list at once, without waiting for any reply.
        activity.account.removeClanMember(server.serverId, true);
        remove(server);
        notifyDataSetChanged();
    }

    /**
     * Neutral REMOVE button handler. It removes the member with the flag false, so no ban is asked
     * for.
     */
    private void unbanMember(ServerListing server, DialogInterface dialog, int which)
    {
        if (activity == null)
            return;

        // Same local removal as banMember: the listing leaves the adapter and the list redraws.
        activity.account.removeClanMember(server.serverId, false);
        remove(server);
        notifyDataSetChanged();
    }

    /**
     * Offers three choices for one member: BAN calls banMember, REMOVE calls unbanMember, and
     * CANCEL does nothing. The message shows the member's name as chosen by the friendly-names
     * setting.
     */
    private void confirmRemove(ServerListing server, View view)
    {
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(activity.getString(R.string.Are_You_Sure_))
                .setMessage(activity.getString(R.string.Remove_Clan_Member) + ": " + server.getName(activity.settings.getFriendlyNames()))
                .setPositiveButton(activity.getString(R.string.BAN), (dialog, which) -> banMember(server, dialog, which))
                .setNeutralButton(activity.getString(R.string.REMOVE), (dialog, which) -> unbanMember(server, dialog, which))
                .setNegativeButton(activity.getString(R.string.CANCEL), null).show();
    }

    /**
     * Row tap in MANAGING mode. It loads the member's details into activity fields and then moves
     * to the player menu screen.
     */
    private void openMemberMenu(ServerListing server, View view)
    {
        // Set before changeState so the player menu can read which account to show.
        activity.viewedAccountId = server.serverId;
        // The title is colored from the address and raw data, with flags for whether the address
        // is in the friend set and the clan set.
        activity.pendingTitle = DisplayUtils.colorizeText(server.address, server.rawData, activity.friendNames.contains(server.address), activity.clanNames.contains(server.address));
        activity.errorMessage = null;

        // Called last, so viewedAccountId, pendingTitle and the cleared errorMessage are all in
        // place when the new screen reads them.
        activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
    }

    /**
     * The busy field serves as the favorite flag. It is flipped locally, sent to the account, and
     * the heart image is updated in place.
     */
    private void toggleFavorite(ServerListing server, ImageView ivBFF, View view)
    {
        // Changing this field also changes sort order, because compareMembers puts favorites
        // first. The new order only shows at the next refreshStatuses sort, since no
        // notifyDataSetChanged happens here.
        server.busy = !server.busy;
        // Sends the new state, true for favorite, together with a third argument that is always
        // true from this adapter.
        activity.account.requestBff(server.serverId, server.busy, true);
        // Updates only this ImageView, so the heart changes without rebinding the whole row.
        ivBFF.setImageResource(server.busy ? R.drawable.heart : R.drawable.heart_dark);
    }

    /**
     * OK handler of the private-game dialog. The typed text goes through as the game name, even
     * when it is empty.
     */
    private void joinPrivateGame(EditText editText, ServerListing server, DialogInterface dialog, int which)
    {
        if (activity == null)
            return;

        // Read when OK is tapped, not when the dialog opens, so it holds what the user finally
        // typed.
        final String gameName = editText.getText().toString();

        activity.gameClient.joinPlayerPrivateGame(server, gameName);
    }

    /**
     * Confirmed join for a listing that is not tagged. No game name is needed.
     */
    private void joinGame(ServerListing server, DialogInterface dialog, int which)
    {
        if (activity == null)
            return;

        activity.gameClient.joinPlayerGame(server);
    }

    /**
     * Chooses between two dialogs. A tagged listing asks for a private game name in a text dialog.
     * Any other listing gets a yes/no confirmation that calls joinGame.
     */
    private void requestJoin(ServerListing server, View view)
    {
        // Tagged listings are also the ones getVisibilityLabel marks Hidden, so here they need a
        // game name to join.
        if (server.tagged)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.Specify_private_game_name));

            final EditText editText = new EditText(activity);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setView(editText);

            builder.setPositiveButton(activity.getResources().getString(R.string.OK), (dialog, which) -> joinPrivateGame(editText, server, dialog, which));
            builder.setNegativeButton(activity.getResources().getString(R.string.CANCEL), null);

            AlertDialog dialog = builder.create();

            // The window flag is set after create() but before show(), and cleared only after the
            // system UI visibility is copied over, so the dialog shows under the activity's UI
            // settings.
            dialog.getWindow().setFlags(8, 8);
            dialog.getWindow().setSoftInputMode(5);

            dialog.show();

            // Copies the activity's system UI visibility onto the dialog's decor view. This only
            // works after show(), because the decor view must exist.
            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());

            // Clears the flag set above, so the dialog's window behaves normally once it is on
            // screen.
            dialog.getWindow().clearFlags(8);
        }
        else
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(activity.getString(R.string.Are_You_Sure_))
                    .setMessage(activity.getString(R.string.JOIN) + ": " + server.getName(activity.settings.getFriendlyNames()))
                    .setPositiveButton(activity.getString(R.string.Yes), (dialog, which) -> joinGame(server, dialog, which))
                    .setNegativeButton(activity.getString(R.string.No), null).show();
    }

    /**
     * Same as joinPrivateGame but calls spectatePlayerPrivateGame. The game name is taken from the
     * text field when OK is tapped.
     */
    private void spectatePrivateGame(EditText editText, ServerListing server, DialogInterface dialog, int which)
    {
        if (activity == null)
            return;

        final String gameName = editText.getText().toString();

        activity.gameClient.spectatePlayerPrivateGame(server, gameName);
    }

    private void spectateGame(ServerListing server, DialogInterface dialog, int which)
    {
        if (activity == null)
            return;

        activity.gameClient.spectatePlayerGame(server);
    }

    /**
     * Mirrors requestJoin, but offers spectating and calls spectatePrivateGame or spectateGame. It
     * uses the same window-flag order around show().
     */
    private void requestSpectate(ServerListing server, View view)
    {
        if (server.tagged)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.Specify_private_game_name));

            final EditText editText = new EditText(activity);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setView(editText);

            builder.setPositiveButton(activity.getResources().getString(R.string.OK), (dialog, which) -> spectatePrivateGame(editText, server, dialog, which));
            builder.setNegativeButton(activity.getResources().getString(R.string.CANCEL), null);

            AlertDialog dialog = builder.create();

            dialog.getWindow().setFlags(8, 8);
            dialog.getWindow().setSoftInputMode(5);

            dialog.show();

            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());

            dialog.getWindow().clearFlags(8);
        }
        else
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(activity.getString(R.string.Are_You_Sure_))
                    .setMessage(activity.getString(R.string.SPECTATE) + ": " + server.getName(activity.settings.getFriendlyNames()))
                    .setPositiveButton(activity.getString(R.string.Yes), (dialog, which) -> spectateGame(server, dialog, which))
                    .setNegativeButton(activity.getString(R.string.No), null).show();
    }

    /**
     * Last step of promoting a DIAMOND or LEADER member. The promotion only goes through if the
     * typed number equals the member's serverId.
     */
    private void verifyAccountId(EditText editText, ServerListing server, DialogInterface dialog, int which)
    {
        if (activity == null)
            return;

        try
        {
            // Empty or non-numeric text throws NumberFormatException, which the catch below logs.
            // Nothing is promoted and no error dialog appears in that case.
            int accountId = Integer.parseInt(editText.getText().toString());

            // Example: for a member whose serverId is 1234, typing 1234 promotes them. Typing 1235
            // shows the Invalid Account ID message instead.
            if (accountId == server.serverId)
            {
                // The new rank is stored on the listing before the account call, so the redraw
                // shows the new star and buttons right away.
                server.connectionState = server.connectionState.promote();
                activity.account.promoteClanMember(server.serverId, server.connectionState);
                notifyDataSetChanged();
            }
            else
                DialogHelper.showMessage(activity, activity.getString(R.string.ERROR), activity.getString(R.string.Invalid_Account_ID_), activity.getText(R.string.OK));
        }
        catch (Exception ex)
        {
            // Logs both parse errors and any failure from the promote calls. The dialog has
            // already closed by then.
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Positive handler of the warning in promoteMember. It opens a second dialog for a numeric
     * account ID.
     */
    private void promptAccountId(ServerListing server, DialogInterface dialog, int which)
    {
        if (activity == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.Specify_Account_ID));

        final EditText editText = new EditText(activity);
        // Number input only gives a numeric keyboard. verifyAccountId still has to parse the text
        // and handle failures.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(editText);

        // Renamed lambda parameters avoid clashing with this method's own dialog and which
        // parameters.
        builder.setPositiveButton(activity.getString(R.string.OK), (dialog1, which1) -> verifyAccountId(editText, server, dialog1, which1));
        builder.setNegativeButton(activity.getString(R.string.CANCEL), null);

        AlertDialog ad = builder.create();

        ad.getWindow().setFlags(8, 8);
        ad.getWindow().setSoftInputMode(5);

        ad.show();

        ad.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());

        ad.getWindow().clearFlags(8);
    }

    /**
     * bindMember passes the listing's tagged flag as isPreferredRegion. So any tagged listing
     * reads Hidden, and only untagged ones show Public, Private or Unknown.
     */
    private String getVisibilityLabel(Visibility visibility, boolean isPreferredRegion)
    {
        // Checked before the switch, so a tagged listing never shows its stored visibility value.
        if (isPreferredRegion)
            return activity.getString(R.string.Hidden);
        else
        {
            return switch (visibility)
            {
                case PUBLIC -> activity.getString(R.string.Public);
                case PRIVATE -> activity.getString(R.string.Private);
                default -> activity.getString(R.string.Unknown);
            };
        }
    }

    /**
     * Fills one row from one listing, in a fixed order: favorite heart, management buttons by the
     * viewer's role, role star, room buttons, status line, addendum line, and location. getView
     * may later override some of the visibilities set here.
     */
    private void bindMember(ServerListing item, ImageView ivRole, TextView tvStatus, TextView tvAddendum, TextView tvLocation, ImageButton ibInvite, ImageButton ibJoin, ImageButton ibSpectate,
            ImageButton ibPromote, ImageButton ibDemote, ImageButton ibRemove, ImageView ivBFF)
    {
        // True only when the member's region equals the viewer's settings.region and the member's
        // serverStatus equals GameLoop.defaultTheme. Invite, join and spectate buttons and the
        // location color all depend on it.
        boolean isPreferredRegion = (activity.settings.region == item.region && GameLoop.defaultTheme == item.serverStatus);

        ivBFF.setImageResource(item.busy ? R.drawable.heart : R.drawable.heart_dark);

        // Switches on the viewer's own clan role, not the member's. Any role not listed here hides
        // promote, demote and remove.
        switch (activity.settings.clanRole)
        {
            case LEADER ->
            {
                // A LEADER may promote anyone but another LEADER. Demote is hidden for INITIATE,
                // the lowest shown rank, and for LEADER.
                ibPromote.setVisibility(item.connectionState != Rank.LEADER ? View.VISIBLE : View.GONE);
                ibDemote.setVisibility(item.connectionState != Rank.INITIATE && item.connectionState != Rank.LEADER ? View.VISIBLE : View.GONE);
                ibRemove.setVisibility(View.VISIBLE);
            }
            case DIAMOND ->
            {
                // Example: a DIAMOND viewer looking at an ADMIN sees demote and remove but no
                // promote. Looking at another DIAMOND or a LEADER, all three are hidden.
                ibPromote.setVisibility(item.connectionState == Rank.INITIATE || item.connectionState == Rank.MEMBER || item.connectionState == Rank.ELDER ? View.VISIBLE : View.GONE);
                ibDemote.setVisibility(item.connectionState == Rank.MEMBER || item.connectionState == Rank.ELDER || item.connectionState == Rank.ADMIN ? View.VISIBLE : View.GONE);
                ibRemove.setVisibility(item.connectionState == Rank.INITIATE || item.connectionState == Rank.MEMBER || item.connectionState == Rank.ELDER || item.connectionState == Rank.ADMIN ? View.VISIBLE : View.GONE);
            }
            case ADMIN ->
            {
                // Example: an ADMIN viewer looking at an ELDER sees demote and remove but no
                // promote. Looking at another ADMIN, all three are hidden.
                ibPromote.setVisibility(item.connectionState == Rank.INITIATE || item.connectionState == Rank.MEMBER ? View.VISIBLE : View.GONE);
                ibDemote.setVisibility(item.connectionState == Rank.MEMBER || item.connectionState == Rank.ELDER ? View.VISIBLE : View.GONE);
                ibRemove.setVisibility(item.connectionState == Rank.INITIATE || item.connectionState == Rank.MEMBER || item.connectionState == Rank.ELDER ? View.VISIBLE : View.GONE);
            }
            default ->
            {
                ibPromote.setVisibility(View.GONE);
                ibDemote.setVisibility(View.GONE);
                ibRemove.setVisibility(View.GONE);
            }
        }

        // Picks the star color from the member's rank. INVALID uses INVISIBLE rather than GONE, so
        // the icon still takes up its space and rows stay aligned.
        switch (item.connectionState)
        {
            case LEADER ->
            {
                ivRole.setImageResource(R.drawable.gold_star);
                ivRole.setVisibility(View.VISIBLE);
            }
            case DIAMOND ->
            {
                ivRole.setImageResource(R.drawable.orange_star);
                ivRole.setVisibility(View.VISIBLE);
            }
            case ADMIN ->
            {
                ivRole.setImageResource(R.drawable.blue_star);
                ivRole.setVisibility(View.VISIBLE);
            }
            case ELDER ->
            {
                ivRole.setImageResource(R.drawable.teal_star);
                ivRole.setVisibility(View.VISIBLE);
            }
            case MEMBER ->
            {
                ivRole.setImageResource(R.drawable.green_star);
                ivRole.setVisibility(View.VISIBLE);
            }
            case INITIATE ->
            {
                ivRole.setImageResource(R.drawable.pink_star);
                ivRole.setVisibility(View.VISIBLE);
            }
            case INVALID ->
                ivRole.setVisibility(View.INVISIBLE);
        }

        // Sets invite, join and spectate buttons from the member's current room type. Every
        // visible button here also needs isPreferredRegion.
        switch (item.roomType)
        {
            case ONLINE_UNKNOWN ->
            {
                // An online member not in a room can only be invited.
                ibInvite.setVisibility(isPreferredRegion ? View.VISIBLE : View.GONE);
                ibJoin.setVisibility(View.GONE);
                ibSpectate.setVisibility(View.GONE);
            }
            // Every game-mode room type allows invite, join and spectate, as long as the region
            // and theme match.
            case CLAN_WAR, TEAM_TIME_GAME, TEAM_GAME, FFA_TIME_GAME, FFA_ULTRA_GAME, ZA_GAME, CTF_GAME, DOMINATION_GAME, PAINT_GAME, FFA_GAME, SURVIVAL_GAME, BATTLE_ROYALE_GAME, SOCCER_GAME, TEAM_DEATHMATCH_GAME, SPLIT_16X_GAME, CRAZY_SPLIT_GAME, X_GAME, X2_GAME, X3_GAME, X4_GAME, X5_GAME, X6_GAME, X7_GAME, CAMPGAIN_GAME, ROYALEDUO_GAME, X8_GAME, X9_GAME, X10_GAME, X11_GAME, X12_GAME, X13_GAME, X14_GAME, X15_GAME, X16_GAME, X17_GAME, X18_GAME, X19_GAME, X20_GAME, X21_GAME, FFA_CLASSIC_GAME ->
            {
                ibInvite.setVisibility(isPreferredRegion ? View.VISIBLE : View.GONE);
                ibJoin.setVisibility(isPreferredRegion ? View.VISIBLE : View.GONE);
                ibSpectate.setVisibility(isPreferredRegion ? View.VISIBLE : View.GONE);
            }
            // Arena, tournament and team-arena rooms can be spectated but not joined.
            case ARENA, TOURNEY, TEAM_ARENA ->
            {
                ibInvite.setVisibility(isPreferredRegion ? View.VISIBLE : View.GONE);
                ibJoin.setVisibility(View.GONE);
                ibSpectate.setVisibility(isPreferredRegion ? View.VISIBLE : View.GONE);
            }
            // A chat lobby can be joined but not spectated.
            case CHAT_LOBBY ->
            {
                ibInvite.setVisibility(isPreferredRegion ? View.VISIBLE : View.GONE);
                ibJoin.setVisibility(isPreferredRegion ? View.VISIBLE : View.GONE);
                ibSpectate.setVisibility(View.GONE);
            }
            // The remaining types, such as OFFLINE, LOADING and UNKNOWN, show none of the three
            // buttons.
            default ->
            {
                ibInvite.setVisibility(View.GONE);
                ibJoin.setVisibility(View.GONE);
                ibSpectate.setVisibility(View.GONE);
            }
        }

        // Stays true only for the game-mode cases. Every other case clears it, so only game modes
        // get the visibility suffix.
        boolean visibilityLabel = true;

        // Green is the default. Only the LOADING, OFFLINE and default cases below set a different
        // color.
        tvStatus.setTextColor(Color.rgb(0, 255, 0));

        // A pinned listing gets the MAYHEM word in front of the mode name, for example "MAYHEM FFA
        // (Public)".
        String statusLabel = (item.pinned ? activity.getString(R.string.MAYHEM) + " " : "");

        switch (item.roomType)
        {
            case ONLINE_UNKNOWN ->
            {
                statusLabel += activity.getString(R.string.Online);
                visibilityLabel = false;
            }
            case CLAN_WAR ->
            {
                statusLabel += activity.getString(R.string.Clan_War);
                visibilityLabel = false;
            }
            case TEAM_TIME_GAME -> statusLabel += activity.getString(R.string.TEAMS_TIME);
            case TEAM_GAME -> statusLabel += activity.getString(R.string.TEAMS);
            case FFA_TIME_GAME -> statusLabel += activity.getString(R.string.FFA_TIME);
            case FFA_ULTRA_GAME -> statusLabel += activity.getString(R.string.FFA_ULTRA);
            case ZA_GAME -> statusLabel += activity.getString(R.string.ZOMBIE_APOCALYPSE);
            case CTF_GAME -> statusLabel += activity.getString(R.string.CTF);
            case DOMINATION_GAME -> statusLabel += activity.getString(R.string.DOMINATION);
            case PAINT_GAME -> statusLabel += activity.getString(R.string.PAINT);
            case FFA_GAME -> statusLabel += activity.getString(R.string.FFA);
            case SURVIVAL_GAME -> statusLabel += activity.getString(R.string.SURVIVAL);
            case BATTLE_ROYALE_GAME -> statusLabel += activity.getString(R.string.BATTLE_ROYALE);
            case SOCCER_GAME -> statusLabel += activity.getString(R.string.SOCCER);
            case TEAM_DEATHMATCH_GAME -> statusLabel += activity.getString(R.string.TEAM_DEATHMATCH);
            case SPLIT_16X_GAME -> statusLabel += activity.getString(R.string.SPLIT_16X);
            case CRAZY_SPLIT_GAME -> statusLabel += activity.getString(R.string.CRAZY_SPLIT);
            case X_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X, activity.getResources());
            case X2_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X2, activity.getResources());
            case X3_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X3, activity.getResources());
            case X4_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X4, activity.getResources());
            case X5_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X5, activity.getResources());
            case X6_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X6, activity.getResources());
            case X7_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X7, activity.getResources());
            case CAMPGAIN_GAME -> statusLabel += activity.getString(R.string.CAMPAIGN);
            case ROYALEDUO_GAME -> statusLabel += activity.getString(R.string.ROYALE_DUO);
            case X8_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X8, activity.getResources());
            // X9_GAME uses its own string resource instead of getGameModeShortName, unlike the
            // other numbered modes.
            case X9_GAME -> statusLabel += activity.getString(R.string.TRICK_MODE);
            case X10_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X10, activity.getResources());
            case X11_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X11, activity.getResources());
            case X12_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X12, activity.getResources());
            case X13_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X13, activity.getResources());
            case X14_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X14, activity.getResources());
            case X15_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X15, activity.getResources());
            case X16_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X16, activity.getResources());
            case X17_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X17, activity.getResources());
            case X18_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X18, activity.getResources());
            case X19_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X19, activity.getResources());
            case X20_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X20, activity.getResources());
            case X21_GAME -> statusLabel += DisplayUtils.getGameModeShortName(GameMode.X21, activity.getResources());
            case FFA_CLASSIC_GAME -> statusLabel += activity.getString(R.string.FFA_CLASSIC);
            case ARENA ->
            {
                statusLabel += activity.getString(R.string.Arena);
                visibilityLabel = false;
            }
            case TOURNEY ->
            {
                statusLabel += activity.getString(R.string.Tournament);
                visibilityLabel = false;
            }
            case TEAM_ARENA ->
            {
                statusLabel += activity.getString(R.string.Team_Arena);
                visibilityLabel = false;
            }
            case CHAT_LOBBY ->
            {
                statusLabel += activity.getString(R.string.CHAT);
                visibilityLabel = false;
            }
            case LOADING ->
            {
                tvStatus.setTextColor(Color.rgb(255, 255, 255));
                statusLabel += activity.getString(R.string.Loading___);
                visibilityLabel = false;
            }
            case OFFLINE ->
            {
                tvStatus.setTextColor(Color.rgb(255, 0, 0));
                statusLabel += activity.getString(R.string.Offline);
                visibilityLabel = false;
            }
            default ->
            {
                tvStatus.setTextColor(Color.rgb(255, 0, 0));
                statusLabel += activity.getString(R.string.Unknown);
                visibilityLabel = false;
            }
        }

        // Example: an untagged public FFA_GAME member reads "FFA (Public)", while a tagged one
        // reads "FFA (Hidden)".
        if (visibilityLabel)
            statusLabel += " (" + getVisibilityLabel(item.visibility, item.tagged) + ")";

        tvStatus.setText(statusLabel);

        // The level is computed from the listing's timestamp field by XpCurve.levelForSlow.
        String addendumString = activity.getString(R.string.Level) + " " + XpCurve.levelForSlow(item.timestamp);

        if (item.createdAt != null)
        {
            // Short date in the device's default locale, so the day/month order follows the user's
            // settings.
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            String dateOut = df.format(item.createdAt);

            addendumString += " (" + dateOut + ")";
        }

        // Both values are -1 when nothing is highlighted. A span is added below only when
        // highlightBegin is not -1.
        int highlightBegin = -1;
        int highlightEnd = -1;

        if (item.expiresAt != null)
        {
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

            // The 3 skips the " | " separator, so the highlight starts at the Joined word.
            // Example: "Level 12" has length 8, so the highlight starts at index 11.
            highlightBegin = addendumString.length() + 3;
            addendumString += " | " + activity.getString(R.string.Joined) + " " + df.format(item.expiresAt);

            // Members who joined within the last day are marked and highlighted
            if (new Date().getTime() - item.expiresAt.getTime() <= 86400000L)
            {
                // The asterisk is inside the highlight, because highlightEnd is read after it is
                // added.
                addendumString += "*";
                highlightEnd = addendumString.length();
            }
            else
            {
                // Older join dates keep their text but lose the highlight, because both indexes go
                // back to -1.
                highlightBegin = -1;
                highlightEnd = -1;
            }
        }

        // A non-null updatedAt adds a banned-until date and turns the whole addendum red.
        // Otherwise the text is sky blue.
        if (item.updatedAt != null)
        {
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            String dateOut = df.format(item.updatedAt);
            addendumString += " | " + activity.getString(R.string.banned_until) + ": " + dateOut;
            // The base color applies to the whole TextView. The pink span below still overrides it
            // for the recent-join part.
            tvAddendum.setTextColor(activity.getResources().getColor(R.color.Red));
        }
        else
            tvAddendum.setTextColor(activity.getResources().getColor(R.color.SkyBlue));

        // A SpannableString lets one part of the text take a different color from the rest.
        SpannableString spannableString = new SpannableString(addendumString);

        // INCLUSIVE_EXCLUSIVE covers indexes from highlightBegin up to but not including
        // highlightEnd, which is the full length after the asterisk.
        if (highlightBegin != -1)
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.HotPink)), highlightBegin, highlightEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tvAddendum.setText(spannableString);

        // Hidden for states with no room. Otherwise the line shows the variant, tier in brackets
        // and region name.
        if (item.roomType == ServerListing.RoomType.OFFLINE || item.roomType == ServerListing.RoomType.LOADING || item.roomType == ServerListing.RoomType.UNKNOWN)
            tvLocation.setVisibility(View.GONE);
        else
        {
            tvLocation.setVisibility(View.VISIBLE);
            // Example layout of the text: "<variant> (3) <region>", where 3 is the tier from the
            // latest refreshStatuses call.
            tvLocation.setText(DisplayUtils.getVariantName(item.serverStatus, activity.getResources()) + " (" + item.tier + ") " + DisplayUtils.getRegionName(item.region, activity.getResources()));
            // Green when region and theme match the viewer's, matching when the invite, join and
            // spectate buttons are shown.
            tvLocation.setTextColor(isPreferredRegion ? Color.rgb(0, 255, 0) : Color.rgb(255, 0, 0));
        }
    }

    /**
     * Sort order used by refreshStatuses. Favorites come first, then higher rank level, then
     * higher room-type weight, then newer createdAt, then lower serverId.
     */
    private static int compareMembers(ServerListing left, ServerListing right)
    {
        // Uses the most extreme int values rather than 1 or -1. Either way, the listing whose busy
        // flag is true sorts first.
        if (left.busy != right.busy)
            return right.busy ? Integer.MAX_VALUE : Integer.MIN_VALUE;

        // Right minus left puts higher rank levels first.
        int rankDiff = right.connectionState.level() - left.connectionState.level();

        if (rankDiff != 0)
            return rankDiff;

        // Higher room-type weight sorts earlier among members of equal rank.
        int typeDiff = right.roomType.getWeight() - left.roomType.getWeight();

        if (typeDiff != 0)
            return typeDiff;

        // A null createdAt counts as 0, so members with no date sort after those with one.
        long l = left.createdAt != null ? left.createdAt.getTime() : 0L;
        long r = right.createdAt != null ? right.createdAt.getTime() : 0L;
        // Compares in whole seconds. Example: two dates 500 ms apart give 0 after the division, so
        // the serverId decides.
        int timeDiff = (int) ((r - l) / 1000L);

        if (timeDiff != 0)
            return timeDiff;

        // Equal to left minus right, so the lower serverId comes first when everything else ties.
        return -(right.serverId - left.serverId);
    }

    /**
     * Yes handler of the invite dialog. It sends a clan invite for this member with REQUESTING
     * status.
     */
    private void sendInvite(ServerListing server, DialogInterface dialog, int which)
    {
        if (activity == null)
            return;

        // Goes through the game client, not the account object that handles rank and removal.
        activity.gameClient.sendClanInvite(InviteStatus.REQUESTING, server.serverId);
    }

    private void confirmInvite(ServerListing server, View view)
    {
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Are_You_Sure_))
                .setMessage(activity.getString(R.string.INVITE) + ": " + server.getName(activity.settings.getFriendlyNames()))
                .setPositiveButton(activity.getString(R.string.Yes), (dialog, which) -> sendInvite(server, dialog, which))
                .setNegativeButton(activity.getString(R.string.No), null).show();
    }

    /**
     * Promotes DIAMOND or LEADER members only through two steps, a warning and then a typed
     * account ID. Any other rank is promoted at once.
     */
    private void promoteMember(ServerListing server, View view)
    {
        // The warning mentions making a new leader. A Yes leads to promptAccountId, so the change
        // still needs the ID typed correctly.
        if (server.connectionState == Rank.DIAMOND || server.connectionState == Rank.LEADER)
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(activity.getString(R.string.Are_You_Sure_))
                    .setMessage(activity.getString(R.string.Promote_Clan_Member) + ": " + server.getName(activity.settings.getFriendlyNames()) + " " + activity.getString(R.string.You_are_about_to_make_a_new_leader_))
                    .setPositiveButton(activity.getString(R.string.Yes), (dialog, which) -> promptAccountId(server, dialog, which)).setNegativeButton(activity.getString(R.string.No), null).show();
        else
        {
            // Updated locally first so the redraw shows the new rank. The account call then sends
            // the new rank, not just the member id.
            server.connectionState = server.connectionState.promote();
            activity.account.promoteClanMember(server.serverId, server.connectionState);
            notifyDataSetChanged();
        }
    }

    /**
     * Demotes immediately, with no confirmation. bindMember already hides demote for ranks where
     * it isn't offered.
     */
    private void demoteMember(ServerListing server, View view)
    {
        server.connectionState = server.connectionState.demote();
        activity.account.demoteClanMember(server.serverId, server.connectionState);
        notifyDataSetChanged();
    }

    /**
     * Reuses convertView when the list offers one. Every field and listener is set again on each
     * call, so a reused row never keeps another member's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;

        // Inflates with attachToRoot false, because the ListView attaches the returned row itself.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_clan_member, parent, false);
        }

        // The listing is captured by the click lambdas below, so each button acts on the member
        // shown at this position.
        ServerListing cm = getItem(position);

        ImageView ivRole = row.findViewById(R.id.ivRole);
        TextView tvName = row.findViewById(R.id.tvName);
        TextView tvStatus = row.findViewById(R.id.tvStatus);
        TextView tvAddendum = row.findViewById(R.id.tvAddendum);
        TextView tvLocation = row.findViewById(R.id.tvLocation);
        tvName.setText(cm.getName(activity.settings.getFriendlyNames()));
        // Cleared first so a reused row's old text is gone even if bindMember fails partway.
        tvAddendum.setText("");

        ImageButton ibInvite = row.findViewById(R.id.ibInvite);
        ImageButton ibJoin = row.findViewById(R.id.ibJoin);
        ImageButton ibSpectate = row.findViewById(R.id.ibSpectate);
        ImageButton ibPromote = row.findViewById(R.id.ibPromote);
        ImageButton ibDemote = row.findViewById(R.id.ibDemote);
        ImageButton ibRemove = row.findViewById(R.id.ibRemove);
        ImageView ivBFF = row.findViewById(R.id.ivBFF);

        bindMember(cm, ivRole, tvStatus, tvAddendum, tvLocation, ibInvite, ibJoin, ibSpectate, ibPromote, ibDemote, ibRemove, ivBFF);

        // Runs after bindMember, so these visibilities replace the ones bindMember set.
        if (mode == ViewMode.MANAGING)
        {
            // Replaces bindMember's remove rule. A LEADER viewer always sees remove. Others need
            // at least ADMIN level and a level strictly above the member's. Example: an ADMIN
            // viewer sees remove for a MEMBER but not for another ADMIN.
            ibRemove.setVisibility(activity.settings.clanRole == Rank.LEADER || (activity.settings.clanRole.level() >= Rank.ADMIN.level() && activity.settings.clanRole.level() > cm.connectionState.level())
                    ? View.VISIBLE : View.GONE);
            ibInvite.setOnClickListener((v) -> confirmInvite(cm, v));
            ibJoin.setOnClickListener((v) -> requestJoin(cm, v));
            ibSpectate.setOnClickListener((v) -> requestSpectate(cm, v));
            ibPromote.setOnClickListener((v) -> promoteMember(cm, v));
            ibDemote.setOnClickListener((v) -> demoteMember(cm, v));
            ibRemove.setOnClickListener((v) -> confirmRemove(cm, v));
            row.setOnClickListener((v) -> openMemberMenu(cm, v));
        }
        else
        {
            ibPromote.setVisibility(View.GONE);
            ibDemote.setVisibility(View.GONE);
            ibRemove.setVisibility(View.GONE);
            ibInvite.setVisibility(View.GONE);
            ibJoin.setVisibility(View.GONE);
            ibSpectate.setVisibility(View.GONE);
        }

        // A privileged account sees every action button on its own row
        if (activity.gameClient.privilegedAccountIds.contains(cm.serverId) && activity.account.getAccountId() == cm.serverId)
        {
            ibPromote.setVisibility(View.VISIBLE);
            ibDemote.setVisibility(View.VISIBLE);
            ibRemove.setVisibility(View.VISIBLE);
            ibInvite.setVisibility(View.VISIBLE);
            ibJoin.setVisibility(View.VISIBLE);
            ibSpectate.setVisibility(View.VISIBLE);
        }

        // Attached in both modes, so favorites can be toggled even while selecting.
        ivBFF.setOnClickListener((v) -> toggleFavorite(cm, ivBFF, v));

        return row;
    }

    /**
     * Takes parallel arrays indexed together: entry j of each array describes serverIds[j]. Each
     * array must have at least as many entries as serverIds.
     */
    public void refreshStatuses(int[] serverIds, ServerListing.RoomType[] roomTypes, Visibility[] visibilities, boolean[] taggedData, Region[] regions, Flavor[] flavors, short[] tiers)
    {
        for (int i = 0; i < getCount(); i++)
        {
            ServerListing cm = getItem(i);

            if (cm == null)
                continue;

            // Any member whose id is not in serverIds is treated as offline after the search.
            boolean found = false;

            // Linear search for each member, so the whole update costs the member count times the
            // array length. Only the first matching id is used.
            for (int j = 0; j < serverIds.length; j++)
            {
                if (cm.serverId == serverIds[j])
                {
                    cm.roomType = roomTypes[j];
                    cm.visibility = visibilities[j];
                    cm.tagged = taggedData[j];
                    cm.serverStatus = flavors[j];
                    cm.region = regions[j];
                    cm.tier = tiers[j];
                    found = true;
                    break;
                }
            }

            // Only roomType changes. The member's region, tier and other fields keep their last
            // values, but bindMember hides the location line for OFFLINE.
            if (!found)
                cm.roomType = ServerListing.RoomType.OFFLINE;
        }

        // Sorted after every status field is written, so room-type weight uses the new values. The
        // redraw then shows the new order.
        sort(ClanMemberAdapter::compareMembers);
        notifyDataSetChanged();
    }
}
