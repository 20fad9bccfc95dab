/*
 * Runs one of many small jobs chosen by an integer kind, with target and arg cast to whatever that
 * kind expects, so a wrong pairing fails with ClassCastException when run. Most kinds refresh a
 * fragment's or activity's widgets, and first return quietly if the fragment's activity reference
 * is null. A few do blocking work instead: kind 19 sends UDP broadcasts until its broadcaster is
 * stopped, kind 20 turns accounts into name/value pairs for a listener, and kind 21 downloads a
 * skin image and then posts a new task of kind 4 or 3 back through runOnUiThread. Any kind other
 * than 0 to 21 renders into a texture cache under its lock.
 */
package app.ui2;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.google.android.gms.internal.ads.l01;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import app.account.Account;
import app.account.AccountData;
import app.bitmaps.TextureCache;
import app.core.DeviceAdapter;
import app.core.DiscoveryReceiver;
import app.dialog.StatsHelper;
import app.game.BattleEngine;
import app.game.Effect;
import app.game.GameMode;
import app.game.GuildRank;
import app.game.Team;
import app.lan.Broadcaster;
import settings.ServerEntry;
import app.lobby.LobbyInfo;
import app.dialog.DialogHelper;
import app.ui.LobbyListAdapter;
import app.util.GameUtils;
import settings.GameModeSetting;
import settings.PlayerSettings;
import settings.SkinTarget;
import settings.SkuListListener;
import settings.StringPair;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.GameChatFragment;
import software.torrozo.nebulous.application.MainActivity;

public final class MainThreadTask implements Runnable {

    /**
     * The payload for the job, such as an Intent, Effect, Bitmap, list, Context or message; its
     * type depends on kind.
     */
    public final Object arg;
    /**
     * The object the job acts on: usually a fragment or MainActivity, but a broadcaster, a list, a
     * URL string or a texture cache for some kinds.
     */
    public final Object target;
    /**
     * Selects the branch in run; values 0 to 21 have their own case, and every other value falls
     * into the texture cache branch.
     */
    public final int kind;

    /**
     * All three fields are final and set only here, so an instance always performs the same job on
     * the same objects.
     */
    public MainThreadTask(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Each branch returns right after its work; none falls through into the next case.
     */
    @Override
    public final void run() {
        Object target = this.target;
        Object arg = this.arg;
        switch (this.kind) {
            case 0: {
                DiscoveryReceiver receiver = (DiscoveryReceiver) target;
                Intent intent = (Intent) arg;
                // The fragment's activity is null once it is detached; the broadcast is then
                // ignored, so no adapter or text view of a gone screen is touched.
                if (((BluetoothLanFragment) receiver.fragment).activity == null) {
                    return;
                }
                String action = intent.getAction();
                if ("android.bluetooth.device.action.FOUND".equals(action)) {
                    // Got a result. Filter: skip devices that are already paired / already shown.
                    BluetoothDevice device = GameUtils.getParcelableExtraCompat(intent, "android.bluetooth.device.extra.DEVICE", BluetoothDevice.class);
                    // A found device is listed only if it is neither paired nor already seen, so
                    // repeated FOUND broadcasts for one device add a single row; seenDevices and
                    // the adapter grow together.
                    if (!((BluetoothLanFragment) receiver.fragment).bondedDevices.contains(device) && !((BluetoothLanFragment) receiver.fragment).seenDevices.contains(device)) {
                        ((BluetoothLanFragment) receiver.fragment).seenDevices.add(device);
                        ((BluetoothLanFragment) receiver.fragment).deviceAdapter.add(device);
                        ((BluetoothLanFragment) receiver.fragment).deviceAdapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                if ("android.bluetooth.adapter.action.DISCOVERY_STARTED".equals(action)) {
                    // Discovery started - show the "Searching..." indicator
                    ((BluetoothLanFragment) receiver.fragment).searchingText.setText(((BluetoothLanFragment) receiver.fragment).getStr(R.string.Searching) + "...");
                    ((BluetoothLanFragment) receiver.fragment).searchingText.setVisibility(View.VISIBLE);
                    return;
                }
                if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
                    // Discovery finished - hide the searching indicator
                    ((BluetoothLanFragment) receiver.fragment).searchingText.setVisibility(View.INVISIBLE);
                    return;
                }
                // Any other broadcast action is ignored.
                return;
            } // end case 0
            case 1: {
                ChatSetupFragment fragment2 = (ChatSetupFragment) target;
                if (fragment2.activity != null) {
                    // BUSY and WAITING disable both buttons, ACTIVE enables them, and any other
                    // Effect leaves them untouched.
                    if (((Effect) arg) == Effect.BUSY || ((Effect) arg) == Effect.WAITING) {
                        fragment2.createButton.setEnabled(false);
                        fragment2.cancelButton.setEnabled(false);
                        return;
                    } else if (((Effect) arg) == Effect.ACTIVE) {
                        fragment2.createButton.setEnabled(true);
                        fragment2.cancelButton.setEnabled(true);
                        return;
                    }
                }
                return;
            } // end case 1
            case 2: {
                ClanHouseFragment fragment = (ClanHouseFragment) target;
                l01 settings = (l01) arg;
                if (fragment.activity != null) {
                    MainActivity activity = fragment.activity;
                    // Keeps the applied settings on the fragment; fields c, a and b supply the
                    // game mode and the split and walls spinner positions.
                    fragment.selectedSettings = settings;
                    // Each spinner's listener is removed before setSelection and put back after,
                    // so the programmatic selection does not reach the fragment's onItemSelected
                    // as if the user had picked it.
                    fragment.gameModeSpinner.setOnItemSelectedListener(null);
                    fragment.gameModeAdapter.setSelected((GameMode) settings.c);
                    fragment.gameModeSpinner.setSelection(fragment.gameModeAdapter.indexOf((GameMode) settings.c));
                    // Only the leader and diamond ranks may edit; for any other clan role the
                    // three spinners show the values but stay disabled.
                    fragment.gameModeSpinner.setEnabled(activity.gameState.clanRole == GuildRank.leader || activity.gameState.clanRole == GuildRank.diamond);
                    fragment.gameModeSpinner.setOnItemSelectedListener(fragment);
                    fragment.splitSpinner.setOnItemSelectedListener(null);
                    fragment.splitSpinner.setSelection(settings.a);
                    fragment.splitSpinner.setEnabled(activity.gameState.clanRole == GuildRank.leader || activity.gameState.clanRole == GuildRank.diamond);
                    fragment.splitSpinner.setOnItemSelectedListener(fragment);
                    fragment.wallsSpinner.setOnItemSelectedListener(null);
                    fragment.wallsSpinner.setSelection(settings.b);
                    fragment.wallsSpinner.setEnabled(activity.gameState.clanRole == GuildRank.leader || activity.gameState.clanRole == GuildRank.diamond);
                    fragment.wallsSpinner.setOnItemSelectedListener(fragment);
                    fragment.saveButton.setEnabled(false);
                    return;
                }
                return;
            } // end case 2
            case 3: {
                CustomSkinFragment fragment4 = (CustomSkinFragment) target;
                String errorMsg = (String) arg;
                if (fragment4.activity != null) {
                    // Kind 3 is the failure path of kind 21's download: it restores the same
                    // controls as kind 4, clears the preview and shows the error.
                    fragment4.saveButton.setEnabled(true);
                    fragment4.cancelButton.setEnabled(true);
                    fragment4.applyButton.setEnabled(true);
                    ThemedFragment.setButtonEnabled(fragment4.googleButton, true);
                    // The Facebook and clear buttons return to their stored enabled flags rather
                    // than to true, and the clan skin button is enabled only while the player has
                    // a clan name.
                    ThemedFragment.setButtonEnabled(fragment4.facebookButton, fragment4.facebookEnabled);
                    ThemedFragment.setButtonEnabled(fragment4.uploadButton, true);
                    ThemedFragment.setButtonEnabled(fragment4.clearButton, fragment4.clearEnabled);
                    fragment4.resetButton.setEnabled(true);
                    fragment4.clanSkinButton.setEnabled(fragment4.activity.gameState.clanName != null);
                    fragment4.setPreview(null, true);
                    // When both sign-in flags are set the Google message wins because it is
                    // assigned second; with neither set, errorText is empty and the dialog text
                    // starts with the two line breaks before errorMsg.
                    String errorText = fragment4.facebookPending ? fragment4.getStr(R.string.You_must_be_signed_in_to_Facebook_) : "";
                    if (fragment4.googlePending) {
                        errorText = fragment4.getStr(R.string.You_must_be_signed_in_to_Google_);
                    }
                    StatsHelper.showDialog(fragment4.activity, fragment4.getStr(R.string.ERROR), DialogHelper.concat(DialogHelper.concat(errorText, "\n\n"), errorMsg), fragment4.getStr(R.string.OK), null);
                    // Both pending flags are reset, so a later error shows a sign-in hint only if
                    // a flag is set again.
                    fragment4.facebookPending = false;
                    fragment4.googlePending = false;
                    return;
                }
                return;
            } // end case 3
            case 4: {
                // Kind 4 is the success path of kind 21: the same controls are restored and the
                // downloaded 256 by 256 bitmap becomes the preview, with no dialog.
                CustomSkinFragment fragment3 = (CustomSkinFragment) target;
                Bitmap bitmap = (Bitmap) arg;
                if (fragment3.activity != null) {
                    fragment3.saveButton.setEnabled(true);
                    fragment3.cancelButton.setEnabled(true);
                    fragment3.applyButton.setEnabled(true);
                    ThemedFragment.setButtonEnabled(fragment3.googleButton, true);
                    ThemedFragment.setButtonEnabled(fragment3.facebookButton, fragment3.facebookEnabled);
                    ThemedFragment.setButtonEnabled(fragment3.uploadButton, true);
                    ThemedFragment.setButtonEnabled(fragment3.clearButton, fragment3.clearEnabled);
                    fragment3.resetButton.setEnabled(true);
                    fragment3.clanSkinButton.setEnabled(fragment3.activity.gameState.clanName != null);
                    fragment3.setPreview(bitmap, true);
                    fragment3.facebookPending = false;
                    fragment3.googlePending = false;
                }
                return;
            } // end case 4
            case 5: {
                GameMenuFragment fragment5 = (GameMenuFragment) target;
                if (fragment5.activity != null) {
                    // WAITING shows WAIT and disables play, READY shows PLAY and enables it, and
                    // any other Effect leaves the button unchanged.
                    if (((Effect) arg) == Effect.WAITING) {
                        fragment5.playButton.setText(fragment5.getStr(R.string.WAIT));
                        fragment5.playButton.setEnabled(false);
                        return;
                    } else if (((Effect) arg) == Effect.READY) {
                        fragment5.playButton.setText(fragment5.getStr(R.string.PLAY));
                        fragment5.playButton.setEnabled(true);
                        return;
                    }
                    return;
                }
                return;
            } // end case 5
            case 6: {
                HomeFragment homeFragment = (HomeFragment) target;
                Effect effectState = (Effect) arg;
                MainActivity activity = homeFragment.activity;
                if (activity == null) return;
                // Spectating unlocks the home screen even when the effect is not ACTIVE. The
                // mayhem checkbox is the only control with an extra rule: it stays disabled in
                // CAMPAIGN and CAMPAIGN_2 modes.
                if (effectState == Effect.ACTIVE || activity.game.spectating) {
                    homeFragment.connectButton.setEnabled(true);
                    homeFragment.infoButton.setEnabled(true);
                    homeFragment.reconnectButton.setEnabled(true);
                    homeFragment.tacoButton.setEnabled(true);
                    homeFragment.discordButton.setEnabled(true);
                    homeFragment.findGroupButton.setEnabled(true);
                    homeFragment.singlePlayerButton.setEnabled(true);
                    homeFragment.serverSpinner.setEnabled(true);
                    homeFragment.gameModeSpinner.setEnabled(true);
                    homeFragment.accountButton.setEnabled(true);
                    homeFragment.mailButton.setEnabled(true);
                    homeFragment.facebookButton.setEnabled(true);
                    homeFragment.shopButton.setEnabled(true);
                    homeFragment.freePlasmaButton.setEnabled(true);
                    homeFragment.tourneyButton.setEnabled(true);
                    homeFragment.arenaButton.setEnabled(true);
                    homeFragment.announcementButton.setEnabled(true);
                    View view = homeFragment.mayhemCheckBox;
                    boolean enable = activity.gameState.gameMode != GameMode.CAMPAIGN && activity.gameState.gameMode != GameMode.CAMPAIGN_2;
                    view.setEnabled(enable);
                    homeFragment.modMenuButton.setEnabled(true);
                } else if (effectState == Effect.CONNECTING || effectState == Effect.JOINING || effectState == Effect.LOADING) {
                    homeFragment.connectButton.setEnabled(false);
                    homeFragment.infoButton.setEnabled(false);
                    homeFragment.reconnectButton.setEnabled(false);
                    homeFragment.announcementButton.setEnabled(false);
                    homeFragment.tacoButton.setEnabled(false);
                    homeFragment.discordButton.setEnabled(false);
                    homeFragment.singlePlayerButton.setEnabled(false);
                    homeFragment.findGroupButton.setEnabled(false);
                    homeFragment.serverSpinner.setEnabled(false);
                    homeFragment.gameModeSpinner.setEnabled(false);
                    homeFragment.accountButton.setEnabled(false);
                    homeFragment.mailButton.setEnabled(false);
                    homeFragment.facebookButton.setEnabled(false);
                    homeFragment.shopButton.setEnabled(false);
                    homeFragment.freePlasmaButton.setEnabled(false);
                    homeFragment.tourneyButton.setEnabled(false);
                    homeFragment.arenaButton.setEnabled(false);
                    homeFragment.mayhemCheckBox.setEnabled(false);
                    homeFragment.modMenuButton.setEnabled(false);
                }
                return;
            } // end case 6
            case 7: {
                LobbyBrowserFragment fragment6 = (LobbyBrowserFragment) target;
                List lobbyList = (List) arg;
                MainActivity activity = fragment6.activity;
                if (activity == null) return;
                Effect effect5 = activity.effectState;
                // The loading text is hidden only in LOBBY_OPEN and LOBBY_STARTING; in other
                // states it keeps its visibility.
                if (effect5 == Effect.LOBBY_OPEN || effect5 == Effect.LOBBY_STARTING) {
                    fragment6.loadingText.setVisibility(View.GONE);
                }
                // Lobbies whose id is in pendingSet are removed from the received list itself,
                // which the adapter then keeps, so the caller's list is changed in place.
                // Collecting them first and calling removeAll afterwards avoids changing the list
                // while the for-each loop iterates it.
                ArrayList filtered = new ArrayList();
                for (LobbyInfo lobby : (List<LobbyInfo>) lobbyList) {
                    if (activity.pendingSet.contains(lobby.id)) filtered.add(lobby);
                }
                lobbyList.removeAll(filtered);
                LobbyListAdapter adapter = fragment6.lobbyAdapter;
                // The adapter gets the current effect state along with the list before
                // notifyDataSetChanged redraws the rows.
                adapter.viewMode = activity.effectState;
                adapter.lobbies = lobbyList;
                adapter.notifyDataSetChanged();
                return;
            } // end case 7
            case 8: {
                MainActivity mainActivity = (MainActivity) target;
                Team value = (Team) arg;
                // Team ids 0, 1 and 2 send request codes 72, 73 and 74, each with the byte 1; any
                // other id sends nothing.
                switch (value.id) {
                    case 0: {
                        mainActivity.sendRequest((byte) 72, (byte) 1);
                        break;
                    }
                    case 1: {
                        mainActivity.sendRequest((byte) 73, (byte) 1);
                        break;
                    }
                    case 2: {
                        mainActivity.sendRequest((byte) 74, (byte) 1);
                        break;
                    }
                    default:
                        break;
                }
                return;
            } // end case 8
            case 9: {
                MainActivity mainActivity2 = (MainActivity) target;
                Effect connEffect = (Effect) arg;
                // Only READY acts: it hides the clan war alert and requeue buttons, posts two
                // tasks to the chat fragment's activity, each guarded against a null activity,
                // then sends request 6 with 0. Other effects do nothing.
                if (connEffect == Effect.READY) {
                    mainActivity2.clanWarAlertButton.setVisibility(View.GONE);
                    mainActivity2.requeueButton.setVisibility(View.GONE);
                    GameChatFragment fragment7 = mainActivity2.gameChatFragment;
                    Activity fActivity = fragment7.activity;
                    if (fActivity != null) {
                        fActivity.runOnUiThread(new FragmentRefreshTask(fragment7, 0));
                    }
                    Activity fActivity2 = fragment7.activity;
                    if (fActivity2 != null) {
                        fActivity2.runOnUiThread(new ChatNoticeRunnable(fragment7, 1));
                    }
                    mainActivity2.sendRequest((byte) 6, (byte) 0);
                }
                return;
            } // end case 9
            case 10: {
                MainActivity mainActivity3 = (MainActivity) target;
                BattleEngine battle = (BattleEngine) arg;
                PlayerSettings clientState = mainActivity3.gameState;
                // The alert appears only when every check passes: the player has a clan name,
                // namesEnabled is set, the battle is not in a match, has no winner, is not
                // counting down or frozen, and PlayerListFragment is not in create mode. This
                // branch only shows the button; kind 9 hides it on READY.
                if (clientState.clanName != null && clientState.namesEnabled && !battle.inMatch && !battle.hasWinner && !battle.countdown && !battle.frozen && !PlayerListFragment.createMode) {
                    mainActivity3.clanWarAlertButton.setVisibility(View.VISIBLE);
                }
                return;
            } // end case 10
            case 11: {
                MainActivity mainActivity4 = (MainActivity) target;
                Effect value2 = (Effect) arg;
                Resources res = mainActivity4.getResources();
                String msg = "";
                // Picks the message by the effect's numeric code; code 1 keeps the empty string,
                // and any code outside 0 to 5 shows the NULL resource text. For example code 3
                // shows the Already in queue text.
                switch (value2.code) {
                    case 0:
                        msg = res.getString(R.string.Unknown);
                        break;
                    case 1:
                        break;
                    case 2:
                        msg = res.getString(R.string.Invalid_Account_ID_);
                        break;
                    case 3:
                        msg = res.getString(R.string.Already_in_queue_);
                        break;
                    case 4:
                        msg = res.getString(R.string.Already_in_arena_);
                        break;
                    case 5:
                        msg = res.getString(R.string.Validating);
                        break;
                    default:
                        msg = res.getString(R.string.NULL);
                        break;
                }
                mainActivity4.showMessage(0, msg);
                return;
            } // end case 11
            case 12: {
                String message = (String) arg;
                // MainActivity serves as the Context both for the string lookups and as the owner
                // of the dialog.
                Context context = (MainActivity) target;
                StatsHelper.showDialog(context, context.getString(R.string.Information), message, context.getString(R.string.OK), null);
                return;
            } // end case 12
            case 13: {
                MainActivity mainActivity5 = (MainActivity) target;
                GameModeSetting mode = (GameModeSetting) arg;
                // Stores the mode on the activity and shows the requeue button; kind 9 hides that
                // button again on READY.
                mainActivity5.gameModeSetting = mode;
                mainActivity5.requeueButton.setVisibility(View.VISIBLE);
                return;
            } // end case 13
            case 14: {
                ProfileFragment fragment8 = (ProfileFragment) target;
                Bitmap bitmap4 = (Bitmap) arg;
                // Kinds 14 and 15 do the same for two fragment types: set the bitmap and make the
                // image visible, skipped when the fragment is detached.
                if (fragment8.activity != null) {
                    fragment8.profileImage.setImageBitmap(bitmap4);
                    fragment8.profileImage.setVisibility(View.VISIBLE);
                }
                return;
            } // end case 14
            case 15: {
                PlayerFragment fragment9 = (PlayerFragment) target;
                Bitmap bitmap5 = (Bitmap) arg;
                if (fragment9.activity != null) {
                    fragment9.profileImage.setImageBitmap(bitmap5);
                    fragment9.profileImage.setVisibility(View.VISIBLE);
                }
                return;
            } // end case 15
            case 16: {
                PrivateGameSetupFragment fragment10 = (PrivateGameSetupFragment) target;
                Effect effect6 = (Effect) arg;
                if (fragment10.activity != null) {
                    // Unlike kind 1, ACTIVE re-enables only start and cancel; load and save stay
                    // disabled in both branches.
                    if (effect6 == Effect.BUSY || effect6 == Effect.WAITING) {
                        fragment10.startButton.setEnabled(false);
                        fragment10.cancelButton.setEnabled(false);
                        fragment10.loadButton.setEnabled(false);
                        fragment10.saveButton.setEnabled(false);
                        return;
                    } else if (effect6 == Effect.ACTIVE) {
                        fragment10.startButton.setEnabled(true);
                        fragment10.cancelButton.setEnabled(true);
                        fragment10.loadButton.setEnabled(false);
                        fragment10.saveButton.setEnabled(false);
                        return;
                    }
                    return;
                }
                return;
            } // end case 16
            case 17: {
                AccountInfoFragment fragment11 = (AccountInfoFragment) target;
                TargetKind kind = (TargetKind) arg;
                // The TargetKind is passed through unchanged; updateAccountView decides what to
                // redraw.
                if (fragment11.activity != null) {
                    fragment11.updateAccountView(kind);
                }
                return;
            } // end case 17
            case 18: {
                LanFragment fragment12 = (LanFragment) target;
                List foundHosts = (List) arg;
                DeviceAdapter adapter2 = fragment12.hostAdapter;
                // Syncs the adapter with the scan result: new hosts are appended, hosts no longer
                // found are removed, and existing rows keep their order. For example, adapter [B,
                // C] with found [A, B] becomes [B, C, A] and then [B, A].
                for (ServerEntry host : (List<ServerEntry>) foundHosts) {
                    boolean alreadyInList = false;
                    for (int i = 0; i < adapter2.getCount(); i++) {
                        // Presence is tested by reference identity, with ==, against every adapter
                        // row.
                        if ((ServerEntry) adapter2.getItem(i) == host) {
                            alreadyInList = true;
                        }
                    }
                    if (!alreadyInList) adapter2.add(host);
                }
                // Hosts to drop are gathered first and removed afterwards, so indexes do not shift
                // under the loop that scans the adapter.
                ArrayList toRemove = new ArrayList();
                for (int i = 0; i < adapter2.getCount(); i++) {
                    ServerEntry item = (ServerEntry) adapter2.getItem(i);
                    if (!foundHosts.contains(item)) toRemove.add(item);
                }
                for (ServerEntry host : (ArrayList<ServerEntry>) toRemove) adapter2.remove(host);
                adapter2.notifyDataSetChanged();
                return;
            } // end case 18
            case 19: {
                // Kind 19 opens a broadcast-enabled UDP socket connected to the broadcaster's
                // address and port, then does not return until stopped is set, so calling it on
                // the UI thread would block that thread.
                Broadcaster broadcaster = (Broadcaster) target;
                Context context2 = (Context) arg;
                int port = broadcaster.port;
                InetAddress address = broadcaster.address;
                DatagramSocket channel = null;
                try {
                    channel = DatagramChannel.open().socket();
                    channel.setBroadcast(true);
                    channel.connect(address, port);
                } catch (Exception ex) {
                    // A failure to open or connect shows an error dialog through context2, and the
                    // send loop still starts.
                    StatsHelper.showDialog(context2, context2.getString(R.string.ERROR), ex.getLocalizedMessage(), context2.getString(R.string.OK), null);
                }
                while (!broadcaster.stopped) {
                    // Each packet is built fresh: a fixed long header, then the server name and
                    // mode as modified UTF-8 strings, each with the two-byte length prefix
                    // DataOutputStream writes.
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream stream = new DataOutputStream(byteStream);
                    try {
                        stream.writeLong(627744962L);
                        stream.writeUTF(broadcaster.serverName);
                        stream.writeUTF(broadcaster.serverMode);
                        byte[] bytes = byteStream.toByteArray();
                        // If the socket could not be opened, channel is null and requireNonNull
                        // throws here; the catch below swallows it, so no packet goes out that
                        // round.
                        Objects.requireNonNull(channel);
                        channel.send(new DatagramPacket(bytes, bytes.length, address, port));
                    } catch (Exception ex) {
                        Level level = Level.SEVERE;
                        ex.getMessage();
                    }
                    try {
                        // About two broadcasts per second; an interrupt only cuts one pause short,
                        // and the loop ends only when stopped becomes true.
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                    }
                }
                return;
            } // end case 19
            case 20: {
                List players = (List) target;
                SkuListListener listener = (SkuListListener) arg;
                try {
                    // An empty account list reports null to the listener, not an empty list.
                    if (players.size() == 0) {
                        listener.onSkuListLoaded(null);
                    } else {
                        ArrayList entries = new ArrayList(players.size());
                        Iterator itr = players.iterator();
                        while (itr.hasNext()) {
                            Account player = (Account) itr.next();
                            // Each account is converted on its own, so one whose profile is null
                            // or throws is skipped and the rest still reach the listener. Every
                            // pair holds the account name and its profile value.
                            try {
                                String uid = player.name;
                                AccountData profile = player.profile();
                                Objects.requireNonNull(profile);
                                StringPair entry = new StringPair(uid, profile.value);
                                entries.add(entry);
                            } catch (Exception ex) {
                                Level level = Level.SEVERE;
                                Objects.toString(player);
                            }
                        }
                        listener.onSkuListLoaded(entries);
                    }
                } catch (Exception ex) {
                    // The outer catch is reached only if iteration or the listener itself throws;
                    // the listener may then not have been called at all.
                    Level level = Level.SEVERE;
                    ex.getMessage();
                }
                return;
            } // end case 20
            case 21: {
                String fileURL = (String) target;
                SkinTarget skinTarget = (SkinTarget) arg;
                // Kind 21 downloads and decodes the image at fileURL on the calling thread, scales
                // it to exactly 256 by 256 with filtering, and posts the result back as a kind 4
                // task. skinTarget must be a CustomSkinFragment, since it is cast to one.
                try {
                    InputStream inputStream = new URL(fileURL).openStream();
                    Bitmap b2 = BitmapFactory.decodeStream(inputStream, null, MainActivity.DECODE_OPTIONS);
                    // decodeStream returns null for data it cannot decode; that throws here and
                    // goes to the error path.
                    Objects.requireNonNull(b2);
                    Bitmap newBitmap = Bitmap.createScaledBitmap(b2, 256, 256, true);
                    CustomSkinFragment uiTarget = (CustomSkinFragment) skinTarget;
                    Activity uiRef = uiTarget.activity;
                    if (uiRef != null) {
                        uiRef.runOnUiThread(new MainThreadTask(uiTarget, 4, newBitmap));
                    }
                } catch (Exception ex) {
                    // Any failure, whether from the URL, the network, decoding or scaling, posts a
                    // kind 3 task carrying the exception message; nothing is posted if the
                    // fragment is detached.
                    String errMsg = ex.getMessage();
                    CustomSkinFragment uiTarget = (CustomSkinFragment) skinTarget;
                    Activity uiRef = uiTarget.activity;
                    if (uiRef != null) {
                        uiRef.runOnUiThread(new MainThreadTask(uiTarget, 3, errMsg));
                    }
                }
                return;
            } // end case 21
            default: {
                // The default branch renders arg into the cache while holding the cache lock, then
                // stores the new bitmap, sets dirty and clears rendering. The unlock in finally
                // releases the lock even when render throws; in that case pendingBitmap, dirty and
                // rendering keep their previous values.
                TextureCache cache = (TextureCache) target;
                ReentrantLock lock = cache.lock;
                lock.lock();
                try {
                    cache.pendingBitmap = cache.render(arg);
                    cache.dirty = true;
                    cache.rendering = false;
                } catch (Exception ex) {
                    Level level = Level.SEVERE;
                    ex.getMessage();
                } finally {
                    lock.unlock();
                }
                return;
            } // end default
        } // end switch
    }
}
