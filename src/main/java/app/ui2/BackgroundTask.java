/*
 * Runs one of five background jobs, chosen by the kind given at construction, and casts the target
 * to the type that job needs. Kind 0 refreshes a BoostFragment's reward-video status, and kind 1
 * asks a TourneyFragment, reached through a ReconnectTask, for a page. Kind 2 polls spectate
 * entries for a LanFragment, kind 3 records microphone audio and queues loud chunks on the game
 * connection, and any other kind downloads the current profile picture for a CustomSkinFragment.
 * Results meant for the UI go through activity.runOnUiThread, wrapped in a MainThreadTask with a
 * numeric code.
 */
package app.ui2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioRecord;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.y20;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

import app.game.ServerConnection;
import app.network.ReconnectTask;
import app.res.PermissionCompat;
import profile.ProfileManager;
import profile.UserProfile;
import settings.AudioEngine;
import settings.NetworkClient;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import spectate.SpectateConnection;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object target;

    public BackgroundTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BoostFragment target = (BoostFragment) this.target;
                int defaultValue = BoostFragment.NONE;
                MainActivity activity = target.activity;
                if (activity != null) {
                    // Three states are shown in priority order. A ready video enables the watch
                    // button with lime text, a failed load disables it with red text, and anything
                    // else disables it with yellow loading text.
                    if (activity.sessionState.isVideoReady(activity)) {
                        ThemedFragment.setButtonEnabled(target.watchButton, true);
                        target.loadingText.setText(target.A0(R.string.Video_Ready_));
                        target.loadingText.setTextColor(PermissionCompat.getColorCompat(target.activity, R.color.Lime));
                    } else if (target.activity.sessionState.loadFailed) {
                        ThemedFragment.setButtonEnabled(target.watchButton, false);
                        target.loadingText.setText(target.A0(R.string.Video_failed_to_load_));
                        target.loadingText.setTextColor(PermissionCompat.getColorCompat(target.activity, R.color.Red));
                    } else {
                        ThemedFragment.setButtonEnabled(target.watchButton, false);
                        target.loadingText.setTextColor(PermissionCompat.getColorCompat(target.activity, R.color.Yellow));
                        target.loadingText.setText(target.A0(R.string.Loading_reward_video___));
                    }
                }
                break;
            }

            case 1: {
                // Here the target is a ReconnectTask and the screen is its owner. The page request
                // is skipped while the screen has no activity.
                TourneyFragment screen = (TourneyFragment) ((ReconnectTask) target).owner;
                if (screen.activity != null) {
                    int state = TourneyFragment.DEFAULT_STATE;
                    screen.requestPage(true);
                }
                break;
            }

            case 2: {
                LanFragment screen = (LanFragment) target;
                // Polls every 250 ms until the screen sets stopRequested. That flag is the only
                // way out, because an interrupt during the sleep is swallowed and the loop goes
                // on.
                while (true) {
                    if (screen.stopRequested) {
                        break;
                    }
                    MainActivity activity = screen.activity;
                    if (activity != null) {
                        final SpectateConnection connection = activity.spectateConnection;
                        if (connection != null) {
                            // The map's values are copied into a new list on this thread, so the
                            // UI thread works on a snapshot rather than the live map. Nothing is
                            // posted while the activity or the connection is null, but the loop
                            // keeps polling.
                            ArrayList<Object> snapshot = new ArrayList<>(connection.entries.values());
                            activity.runOnUiThread(new MainThreadTask(screen, 18, snapshot));
                        }
                    }
                    try {
                        Thread.sleep(250L);
                    } catch (InterruptedException ignored) {
                    }
                }
                break;
            }

            case 3: {
                AudioEngine engine = (AudioEngine) target;
                int DEFAULT_VALUE = AudioEngine.minTrackBuffer;
                engine.getClass();
                AudioRecord audioRecord = null;
                try {
                    int bufferLarge = AudioEngine.minRecordBuffer;
                    // Records mono 16-bit PCM at 8000 Hz. The buffer size is
                    // AudioEngine.minRecordBuffer bytes, and the same size is used for every read
                    // below.
                    audioRecord = new AudioRecord(7, 8000, 16 /* Channel Mono */, 2 /* 16-bit PCM */, bufferLarge);
                    // State 1 is AudioRecord.STATE_INITIALIZED. In any other state no audio is
                    // read, and the finally block still releases the recorder and clears playing.
                    if (audioRecord.getState() == 1) {
                        byte[] buffer = new byte[bufferLarge];
                        audioRecord.startRecording();
                        List<Boolean> list = new LinkedList<>();
                        long count = 0L;
                        while (engine.playing) {
                            int bytesRead = audioRecord.read(buffer, 0, bufferLarge);
                            float energy = AudioEngine.computeEnergy(bytesRead, buffer);
                            // A chunk counts as quiet when its energy is below twice the noise
                            // floor. With a floor of 500, the cut-off is 1000.
                            boolean belowFlag = energy < engine.volume * 2.0f;
                            list.add(belowFlag);
                            // Only the last 8 flags are kept. After a loud chunk, the next 7
                            // chunks are still sent even if they are quiet, and sending stops on
                            // the eighth quiet chunk in a row.
                            if (list.size() > 8) {
                                list.remove(0);
                            }
                            // send while any of the last 8 chunks was loud
                            if (!list.contains(false)) {
                            } else {
                                ServerConnection connection = engine.host;
                                connection.getClass();
                                // The next read reuses the buffer, so a copy is queued instead of
                                // the buffer itself.
                                byte[] audioData = Arrays.copyOf(buffer, bufferLarge);
                                connection.voiceQueue.add(audioData);
                            }
                            // count stops at 200, so a new chunk never weighs less than 1/201 in
                            // the running average.
                            if (count < 200L) {
                                ++count;
                            }
                            // adapt the noise floor from quiet chunks
                            if (count < 10L || energy < engine.volume + 1000.0F) {
                                engine.volume = (engine.volume * count + energy) / (1L + count);
                            }
                        }
                    }
                } catch (Exception exception) {
                    Level level = Level.SEVERE;
                    String message = exception.getMessage();
                } finally {
                    if (audioRecord != null) {
                        audioRecord.release();
                    }
                    // Runs on normal exit, on failed initialisation and on exception alike, so
                    // playing is false once this task has ended.
                    engine.playing = false;
                }
                break;
            }

            default: {
                CustomSkinFragment screen = (CustomSkinFragment) target;
                y20 statusCodes = NetworkClient.ads;
                try {
                    UserProfile uri = null;
                    int attempts = 0;
                    // Waits for a current profile by checking every 10 ms, and gives up after 100
                    // tries, roughly one second.
                    do {
                        Thread.sleep(10L);
                        Parcelable.Creator<UserProfile> creator = UserProfile.CREATOR;
                        UserProfile candidate = ProfileManager.instance.get().currentProfile;
                        uri = candidate;
                        ++attempts;
                    } while (uri == null && attempts < 100);

                    // If no profile appeared, this throws, and the catch below posts the exception
                    // message with code 3 instead of a picture.
                    Objects.requireNonNull(uri);
                    URL url = new URL(uri.getPictureUri().toString());
                    URLConnection conn = url.openConnection();
                    InputStream stream = conn.getInputStream();
                    Bitmap raw = BitmapFactory.decodeStream(stream, null, MainActivity.bitmapOptions);
                    Objects.requireNonNull(raw);
                    // The decoded picture is scaled to 256 by 256 with filtering. A null decode
                    // throws just above and is reported like any other failure.
                    Bitmap scaled = Bitmap.createScaledBitmap(raw, 256, 256, true);
                    Activity activity = screen.activity;
                    // With no activity, the task ends without posting the bitmap.
                    if (activity == null) {
                        break;
                    }
                    activity.runOnUiThread(new MainThreadTask(screen, 4, scaled));
                } catch (Exception exception) {
                    String message = exception.getMessage();
                    Activity activity = screen.activity;
                    if (activity != null) {
                        activity.runOnUiThread(new MainThreadTask(screen, 3, message));
                    }
                }
                break;
            }
        }
    }
}
