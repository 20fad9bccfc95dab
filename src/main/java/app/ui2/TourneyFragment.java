/*
 * Drives the tournament screen: it shows registration state, prize pools, entry price, registrant
 * count and a paged list of matches, and lets the player register, unregister or enter a match.
 * onResume draws the current fields and registers the fragment with activity.game.tileListeners.
 * It also requests "GetTourneyInfo" and starts a one-second repeating timer. onPause removes the
 * listener and cancels the timer. The server callbacks onTourneyInfo and onTourneyStatus hand
 * their data to GameListUpdater or DeferredUiUpdate on the UI thread. Every visible widget is
 * rebuilt from the fields by updateViews. Filter and paging changes go out through requestPage,
 * which writes a packet directly on the game connection.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.logging.Level;

import app.dialog.StatsHelper;
import app.game.GameMode;
import app.game.ServerConnection;
import app.network.ReconnectTask;
import app.network.ServerMessageHandler;
import app.packet2.BasePacket;
import app.packet2.PacketBuffer;
import app.packet2.PacketSender;
import app.res.PermissionCompat;
import app.ui.ItemAdapter;
import app.dialog.DialogHelper;
import listeners.TourneyListener;
import settings.ViewHelpers;
import app.util.SpanUtil;

import software.torrozo.nebulous.R;

public class TourneyFragment extends AccountInfoFragment implements View.OnClickListener, TourneyListener, CompoundButton.OnCheckedChangeListener
{
    public static final int DEFAULT_STATE = 0;
    /**
     * Guards refreshTimer so creating and cancelling the timer cannot interleave.
     */
    public final Object lock = new Object();
    public Button doneButton;
    public ListView matchList;
    public ItemAdapter matchAdapter;
    public TextView statusView;
    public TextView prizePoolView;
    public TextView priceView;
    public TextView countView;
    public TextView roundView;
    public TextView descriptionView;
    public CheckBox mayhemCheckBox;
    public CheckBox teamsCheckBox;

    public LinearLayout priceLayout;
    public Button actionButton;
    public ImageButton prevButton;
    public ImageButton nextButton;
    public Button enterMatchButton;

    /**
     * Prize amounts as Integer per finishing place, index 0 being first place; the helpers below
     * cast each element to Integer.
     */
    public List currentPrizeList = new ArrayList();
    public List nextPrizeList = new ArrayList();

    public Button prizesCurrentButton;
    public Button prizesNextButton;

    /**
     * Its code selects the status text, colours and button states in updateViews and the action
     * taken by actionButton.
     */
    public GameMode tourneyState = GameMode.INITIAL;
    public RelativeLayout loadingLayout;
    public Timer refreshTimer;
    /**
     * -1 shows the generic "Tournament" round label; 1, 2 and 3 show finals, semi-finals and
     * quarter-finals.
     */
    public int roundIndex = -1;
    /**
     * Negative hides the "starts in" line of countView.
     */
    public int startsInSeconds = -1;
    /**
     * -1 until a price is known; while soloPrice is negative, priceView shows "---".
     */
    public int soloPrice = -1;
    public int soloCapacity = 0;
    public int teamPrice = -1;
    public int teamCapacity = 0;
    public int registrantCount = 0;
    /**
     * Zero-based page of the match list; each page covers ten entries, so page 2 asks for offset
     * 20.
     */
    public int pageIndex = 0;

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The views looked up below stay null until this runs, and onViewCreated and updateViews use
      // them without null checks.
      View v = inflater.inflate(R.layout.fragment_tourney, container, false);
      init(v);

      matchList = (ListView) v.findViewById(R.id.lvMatches);
      statusView = (TextView) v.findViewById(R.id.tvStatus);
      prizePoolView = (TextView) v.findViewById(R.id.tvPrizePool);
      priceView = (TextView) v.findViewById(R.id.tvPrice);
      countView = (TextView) v.findViewById(R.id.tvCount);
      roundView = (TextView) v.findViewById(R.id.tvRound);
      descriptionView = (TextView) v.findViewById(R.id.tvDescription);

      mayhemCheckBox = (CheckBox) v.findViewById(R.id.cbMayhem);
      teamsCheckBox = (CheckBox) v.findViewById(R.id.cbTeams);

      priceLayout = (LinearLayout) v.findViewById(R.id.llPrice);
      loadingLayout = (RelativeLayout) v.findViewById(R.id.bgLoading);
      doneButton = (Button) v.findViewById(R.id.bDone);
      prizesCurrentButton = (Button) v.findViewById(R.id.bPrizesCurrent);
      prizesNextButton = (Button) v.findViewById(R.id.bPrizesNext);
      actionButton = (Button) v.findViewById(R.id.bAction);
      enterMatchButton = (Button) v.findViewById(R.id.bEnterMyMatch);
      prevButton = (ImageButton) v.findViewById(R.id.ibPrev);
      nextButton = (ImageButton) v.findViewById(R.id.ibNext);

      return v;
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      // The checkboxes are set before their listeners are attached, so restoring the saved filters
      // does not fire onCheckedChanged and send a page request.
      mayhemCheckBox.setChecked(activity.gameState.mayhemEnabled);
      teamsCheckBox.setChecked(activity.teamsEnabled);
      doneButton.setOnClickListener(this);
      prizesNextButton.setOnClickListener(this);
      prizesCurrentButton.setOnClickListener(this);
      actionButton.setOnClickListener(this);
      enterMatchButton.setOnClickListener(this);
      prevButton.setOnClickListener(this);
      nextButton.setOnClickListener(this);
      mayhemCheckBox.setOnCheckedChangeListener(this);
      teamsCheckBox.setOnCheckedChangeListener(this);

      matchAdapter = new ItemAdapter(activity, 12);
      matchList.setAdapter(matchAdapter);
   }

   @Override
   public final void onResume() {
      super.onResume();

      // Draws the fields as they stand (at first the INITIAL state) before the server replies
      // arrive.
      updateViews();

      activity.game.tileListeners.add(this);
      activity.networkClient.sendRequest("GetTourneyInfo", null, 1, new ServerMessageHandler(activity.networkClient, 22, new ResponseCallback(13, this)));

      synchronized (lock) {
         // Cancelling first keeps a second resume from leaving an older timer running; the nested
         // lock is fine because Java monitors are reentrant.
         cancelTimer();

         refreshTimer = new Timer();
         // The first run comes after 1000 ms and then every 1000 ms on the Timer's own background
         // thread, not the UI thread.
         refreshTimer.scheduleAtFixedRate(new ReconnectTask(6, this), 1000L, 1000L);
      }
   }

   @Override
   public final void onPause() {
      super.onPause();

      // Unregistering here stops server events from reaching a paused fragment.
      activity.game.tileListeners.remove(this);

      cancelTimer();
   }

   @Override
   public final void onTourneyInfo(int state, int prize, int score, ArrayList currentPlayers, ArrayList nextPlayers, ArrayList players, GameMode tourneyState) {
      // Callbacks can arrive after the fragment has been detached; without an activity there is
      // nothing to post to.
      if(activity == null)
         return;

      // Views may only be touched on the UI thread, so the data is handed to GameListUpdater
      // through runOnUiThread. Its arguments are in a different order from this method's
      // parameters.
      activity.runOnUiThread(new GameListUpdater(this, currentPlayers, tourneyState, prize, state, score, players, nextPlayers));
   }

   @Override
   public final void onTourneyStatus(int roundIndex, GameMode tourneyState, boolean registered, boolean startTourney) {
      if(activity == null)
         return;

      activity.runOnUiThread(new DeferredUiUpdate(this, registered, startTourney, tourneyState, roundIndex));
   }

   /**
    * Builds one "place. amount Plasma" line per entry: places 1–2 under the Finals heading, 3–4
    * under Semi Finals and 5–8 under Quarter Finals. Each check is cumulative, so a list of size n
    * shows its first min(n, 8) places and later entries are ignored. An empty list gives only the
    * ERROR string.
    */
   public final String buildWinnersText(List currentPrizeList) {
      String text = "";

      if(currentPrizeList.size() > 0)
         text = DialogHelper.appendLine("" + getString(R.string.Finals), "\n" + "1. ").append(formatPrize(0, currentPrizeList)).append(" ").append(getString(R.string.Plasma)).toString();
      else
         text = getString(R.string.ERROR);
      if(currentPrizeList.size() > 1)
         text = DialogHelper.appendLine(text, "\n2. ").append(formatPrize(1, currentPrizeList)).append(" ").append(getString(R.string.Plasma)).toString();
      if(currentPrizeList.size() > 2)
         text = DialogHelper.appendLine(DialogHelper.appendLine(text, "\n\n").append(getString(R.string.Semi_Finals)).toString(), "\n3. ").append(formatPrize(2, currentPrizeList)).append(" ").append(getString(R.string.Plasma)).toString();
      if(currentPrizeList.size() > 3)
         text = DialogHelper.appendLine(text, "\n4. ").append(formatPrize(3, currentPrizeList)).append(" ").append(getString(R.string.Plasma)).toString();

      if(currentPrizeList.size() > 4)
         text = DialogHelper.appendLine(DialogHelper.appendLine(text, "\n\n").append(getString(R.string.Quarter_Finals)).toString(), "\n5. ").append(formatPrize(4, currentPrizeList)).append(" ").append(getString(R.string.Plasma)).toString();
      if(currentPrizeList.size() > 5)
         text = DialogHelper.appendLine(text, "\n6. ").append(formatPrize(5, currentPrizeList)).append(" ").append(getString(R.string.Plasma)).toString();
      if(currentPrizeList.size() > 6)
         text = DialogHelper.appendLine(text, "\n7. ").append(formatPrize(6, currentPrizeList)).append(" ").append(getString(R.string.Plasma)).toString();
      if(currentPrizeList.size() > 7)
         text = DialogHelper.appendLine(text, "\n8. ").append(formatPrize(7, currentPrizeList)).append(" ").append(getString(R.string.Plasma)).toString();
      return text;
   }

   /**
    * Sums every entry and formats the total with the default locale's grouping. For example,
    * [1000, 500] gives 1,500 in an English locale, and an empty list gives 0.
    */
   public final String buildPrizePoolText(List currentPrizeList) {
      int totalCurrent = 0;
      for(Iterator iterator = currentPrizeList.iterator(); iterator.hasNext();)
        {
         int i = ((Integer) iterator.next()).intValue();
         totalCurrent += i;
        }
      String text = getString(R.string.Prize_Pool) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(totalCurrent) + " " + getString(R.string.Plasma);
      return text;
   }

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if(activity == null)
         return;

      // Changing a filter re-requests the list at the current pageIndex; the page number is not
      // reset.
      if(buttonView == mayhemCheckBox)
        {
         activity.gameState.mayhemEnabled = isChecked;
         requestPage(false);
        }
      if(buttonView == teamsCheckBox)
        {
         // Teams mode changes the description, capacity and entry price, so the views are redrawn
         // before the new page is requested.
         activity.teamsEnabled = isChecked;
         updateViews();
         requestPage(false);
        }
   }

   @Override
   public final void onClick(View v) {
      if(v == doneButton)
         activity.onBackPressed();
      else if(v == prizesNextButton)
        {
         String text = buildPrizePoolText(nextPrizeList);
         String winnersText = buildWinnersText(nextPrizeList);
         StatsHelper.showDialog(activity, text, winnersText, getString(R.string.OK), null);
        }
      else if(v == prizesCurrentButton)
        {
         String text = buildPrizePoolText(currentPrizeList);
         String winnersText = buildWinnersText(currentPrizeList);
         StatsHelper.showDialog(activity, text, winnersText, getString(R.string.OK), null);
        }
      else if(v == enterMatchButton)
         activity.game.sendReady((byte)3, activity.gameState.mayhemEnabled, activity.teamsEnabled, -1);
      else if(v == actionButton)
        {
         // Code 1 (not registered) opens a registration dialog. Codes 2, 4 and 5, labelled
         // Unregister in updateViews, send sendReady with 2. Other codes do nothing.
         switch(tourneyState.code)
           {
            case 1:
               if(activity.teamsEnabled)
                 {
                  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                  builder.setIcon(android.R.drawable.ic_dialog_alert);
                  // Enough plasma means the balance covers the price, or the price is zero or
                  // negative. For example, 400 plasma against a price of 500 gives the "not
                  // enough" title and a GET_PLASMA button.
                  boolean hasEnough = (activity.plasma.get() >= getEntryPrice()) || (getEntryPrice() <= 0);
                  builder.setTitle(getString(hasEnough ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
                  builder.setMessage(getString(R.string.Register) + "\n" + getString(R.string.Cost_) + " " + getEntryPrice() + " " + getString(R.string.Plasma));

                  if(hasEnough)
                    {
                     // Each button gets its own option number: 0–2 choose how to find a partner,
                     // and 3 below leads to getting plasma.
                     builder.setPositiveButton(getString(R.string.Select_Friend), new DialogButtonListener2(this, 0));
                     builder.setNeutralButton(getString(R.string.Free_Agent), new DialogButtonListener2(this, 1));
                     builder.setNegativeButton(getString(R.string.Select_Clan_Member), new DialogButtonListener2(this, 2));
                    }
                  else
                    {
                     builder.setPositiveButton(getString(R.string.GET_PLASMA), new DialogButtonListener2(this, 3));
                     builder.setNegativeButton(getString(R.string.CANCEL), null);
                    }

                  builder.show();
                 }
               else
                 {
                  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                  builder.setIcon(android.R.drawable.ic_dialog_alert);
                  boolean hasEnough = (activity.plasma.get() >= getEntryPrice()) || (getEntryPrice() <= 0);
                  builder.setTitle(getString(hasEnough ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
                  builder.setMessage(getString(R.string.Register) + "\n" + getString(R.string.Cost_) + " " + getEntryPrice() + " " + getString(R.string.Plasma));

                  // Solo mode uses options 4 and 5, so both modes' buttons remain distinguishable
                  // inside DialogButtonListener2.
                  if(hasEnough)
                     builder.setPositiveButton(getString(R.string.PURCHASE), new DialogButtonListener2(this, 4));
                  else
                     builder.setPositiveButton(getString(R.string.GET_PLASMA), new DialogButtonListener2(this, 5));

                  builder.setNegativeButton(getString(R.string.CANCEL), null);

                  builder.show();
                 }
               break;
            case 2:
            case 4:
            case 5:
               activity.game.sendReady((byte)2, activity.gameState.mayhemEnabled, activity.teamsEnabled, -1);
           }
        }
      else if(v == prevButton)
        {
         // The page never drops below zero, but the request is sent even when pageIndex was
         // already 0.
         if(pageIndex > 0)
            pageIndex -= 1;
         requestPage(false);
        }
      else if(v == nextButton)
        {
         // No upper bound is applied here.
         pageIndex += 1;
         requestPage(false);
        }
   }

   public final void requestPage(boolean cached) {
      // With cached set, the idle-timeout check and the loading overlay are skipped; otherwise the
      // overlay stays shown until something else hides it.
      prevButton.setEnabled(pageIndex > 0);
      if(!cached)
        {
         activity.game.checkIdleTimeout();

         loadingLayout.setVisibility(View.VISIBLE);
        }
      ServerConnection connection = activity.game;
      // For example, pageIndex 3 gives offset 30. The (short) cast wraps once the offset passes
      // 32767, from page 3277 onwards.
      int offset = pageIndex * 10;
      boolean mayhemEnabled = activity.gameState.mayhemEnabled;
      boolean teamsEnabled = activity.teamsEnabled;
      // Request one page of ten tourney entries; a failed write sends null
      synchronized (connection)
        {
         PacketBuffer buffer = new PacketBuffer();
         PacketSender sender = connection.sender;
         int headerId = connection.getPacketHeaderId();
         short start = (short) offset;
         byte limit = (byte) 10;
         int trailer = connection.getPacketTrailer();
         try
           {
            // Fields are written in this fixed order: header 84, start short, limit byte, mayhem
            // flag, teams flag, trailer int.
            BasePacket.writeHeader((byte) 84, headerId, buffer);
            buffer.writeShort(start);
            buffer.writeByte(limit);
            buffer.writeBoolean(mayhemEnabled);
            buffer.writeBoolean(teamsEnabled);
            buffer.writeInt(trailer);
           }
         catch (Exception e)
           {
            Level level = Level.SEVERE;
            e.toString();
            sender.send(null);
            // Returning here keeps the partly written buffer from also being sent.
            return;
           }
         sender.send(buffer.toBytes());
        }
   }

   public final void cancelTimer() {
      synchronized (lock) {
         // The null check makes repeated calls harmless. Clearing the field matters because a
         // cancelled java.util.Timer cannot schedule again, so onResume must build a new one.
         if(refreshTimer != null)
           {
            refreshTimer.cancel();
            refreshTimer = null;
           }
      }
   }

   public final void updateViews() {
      try {
         // The description string is formatted with the capacity for the current mode. If
         // formatting throws, the unformatted text is shown instead.
         descriptionView.setText(String.format(getString(activity.teamsEnabled ? R.string.TeamTourneyDescription : R.string.TourneyDescription), Integer.valueOf(activity.teamsEnabled ? teamCapacity : soloCapacity)));
      }
      catch (Exception e) {
        descriptionView.setText(getString(activity.teamsEnabled ? R.string.TeamTourneyDescription : R.string.TourneyDescription));
      }

      Resources resources = getResources();
      String statusText;
      switch(tourneyState.code)
        {
         case 0:
            statusText = resources.getString(R.string.Loading___);
            break;
         case 1:
            statusText = resources.getString(R.string.Not_Registered);
            break;
         case 2:
            statusText = resources.getString(R.string.Registered);
            break;
         case 3:
            statusText = resources.getString(R.string.Competing);
            break;
         case 4:
            statusText = resources.getString(R.string.Forming);
            break;
         case 5:
            statusText = resources.getString(R.string.Starting___);
            break;
         default:
            statusText = "NULL";
        }
      statusView.setText(statusText);

      // The default branch also covers code 0 (loading): Register is shown but disabled and both
      // filters stay editable.
      switch(tourneyState.code)
        {
         default:
            statusView.setTextColor(PermissionCompat.getColorCompat(activity, R.color.text_white));
            priceLayout.setVisibility(View.GONE);
            actionButton.setText(getString(R.string.Register));
            actionButton.setEnabled(false);
            mayhemCheckBox.setEnabled(true);
            teamsCheckBox.setEnabled(true);
            break;
         case 1:
            statusView.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Red));
            priceLayout.setVisibility(View.VISIBLE);
            actionButton.setText(getString(R.string.Register));
            // Disabled while the price is still -1 or the balance is short. For example, price 500
            // and plasma 499 disables it, while price 0 always enables it.
            actionButton.setEnabled((activity.plasma.get() >= getEntryPrice()) && (getEntryPrice() >= 0));
            mayhemCheckBox.setEnabled(true);
            teamsCheckBox.setEnabled(true);
            break;
         case 2:
         case 4:
         case 5:
            // Code 4 (forming) is orange; 2 and 5 are lime green. Filters are locked while
            // registered.
            statusView.setTextColor(PermissionCompat.getColorCompat(activity, (tourneyState.code == 4) ? R.color.Orange : R.color.LimeGreen));
            priceLayout.setVisibility(View.GONE);
            actionButton.setText(getString(R.string.Unregister));
            actionButton.setEnabled(true);
            mayhemCheckBox.setEnabled(false);
            teamsCheckBox.setEnabled(false);
            break;
         case 3:
            statusView.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Yellow));
            priceLayout.setVisibility(View.GONE);
            actionButton.setText(getString(R.string.Register));
            actionButton.setEnabled(false);
            mayhemCheckBox.setEnabled(false);
            teamsCheckBox.setEnabled(false);
            break;
        }

      // Compared by identity with GameMode.IN_MATCH, not by code.
      enterMatchButton.setEnabled(tourneyState == GameMode.IN_MATCH);

      prevButton.setEnabled(pageIndex > 0);

      // This shows the next tourney's pool, summed the same way as buildPrizePoolText; the current
      // pool is only visible through prizesCurrentButton.
      int totalNext = 0;
      for(Iterator iterator = nextPrizeList.iterator(); iterator.hasNext();)
        {
         int i = ((Integer) iterator.next()).intValue();
         totalNext += i;
        }
      prizePoolView.setText(getString(R.string.Prize_Pool) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(totalNext) + " " + getString(R.string.Plasma));
      // The "---" placeholder depends only on soloPrice, even when teams mode displays teamPrice
      // through getEntryPrice.
      priceView.setText((soloPrice >= 0) ? NumberFormat.getNumberInstance(Locale.getDefault()).format(getEntryPrice()) : "---");
      String tourneyInfoText = SpanUtil.newBuilder((startsInSeconds >= 0) ? getString(R.string.Starts_In) + " " + startsInSeconds + "  " + getString(R.string.Seconds) + "\n" : "")
            .append(getString(R.string.Registrants)).append(" ")
            .append(NumberFormat.getNumberInstance(Locale.getDefault()).format(registrantCount)).toString();
      countView.setText(tourneyInfoText);
      // Green once registrants reach the capacity for the current mode; for example, 16 of 16
      // turns green and 15 of 16 stays red.
      countView.setTextColor(PermissionCompat.getColorCompat(activity, (registrantCount >= (activity.teamsEnabled ? teamCapacity : soloCapacity)) ? R.color.LimeGreen : R.color.Red));
      switch(roundIndex)
        {
         case -1:
            roundView.setText(getString(R.string.Tournament));
            break;
         case 1:
            roundView.setText(getString(R.string.Finals));
            break;
         case 2:
            roundView.setText(getString(R.string.Semi_Finals));
            break;
         case 3:
            roundView.setText(getString(R.string.Quarter_Finals));
            break;
         default:
            // Any other round value, including 0 and values of 4 or more, is labelled with
            // Round_Of followed by StatsHelper.safePow(2, roundIndex) truncated to int.
            ViewHelpers.appendIntToText((new StringBuilder()).append(getString(R.string.Round_Of)).append(" "), (int) StatsHelper.safePow(2.0F, roundIndex), roundView);
        }
      refreshOnUiThread(TargetKind.ACCOUNT);
   }

   public final String formatPrize(int i, List prizeTotals) {
      // In teams mode each prize is shown as two halves by integer division, so an odd amount
      // loses one. For example, 1001 shows as "500 + 500". Solo mode formats the whole amount.
      return activity.teamsEnabled ? NumberFormat.getNumberInstance(Locale.getDefault()).format(((Integer) prizeTotals.get(i)).intValue() / 2) + " + " + NumberFormat.getNumberInstance(Locale.getDefault()).format(((Integer) prizeTotals.get(i)).intValue() / 2) : NumberFormat.getNumberInstance(Locale.getDefault()).format(prizeTotals.get(i));
   }

   public final int getEntryPrice() {
      // Returns -1 for the active mode until the server has supplied that mode's price.
      return activity.teamsEnabled ? teamPrice : soloPrice;
   }
}
