/*
 * Turns a daily-quest JSON response into UI state: it reads the quest id, completion flag, resets
 * left, coin balance and two coin prices, stores the balance on the owner's activity, then passes
 * it all to the listener. The kind set at construction picks the branch in handle, and every
 * branch reads the same fields in the same way. The listener must be a DailyQuestFragment at
 * runtime, or the cast throws ClassCastException.
 */
package settings;

import org.json.JSONException;
import org.json.JSONObject;

import app.game.Preset;
import app.ui2.DailyQuestFragment;
import software.torrozo.nebulous.application.MainActivity;

public final class QuestResponseHandler implements JsonResponseHandler {
    public final int kind;
    public final AccountApi owner;
    /**
     * Typed as QuestListener, but every branch of handle casts it to DailyQuestFragment.
     */
    public final QuestListener listener;

    public QuestResponseHandler(AccountApi owner, QuestListener listener, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void handle(String action, JSONObject message) throws JSONException {
        // Only kind 0 checks the response for a server error before reading the quest state.
        switch (this.kind) {
            case 0:
                MainActivity activity = owner.activity;
                // A key holding JSON null counts as no error, so parsing goes on; a real error
                // string is shown and nothing else is updated.
                if (message.has("Error") && !message.isNull("Error")) {
                    String error = message.getString("Error");
                    activity.observers.showError(error, null, true);
                }
                else {
                    // The id is narrowed to a byte before the lookup, so 200 becomes -56; an id
                    // with no preset falls back to EMPTY.
                    Preset dailyQuest = (Preset) Preset.BY_ID.get((byte) message.getInt("DQ"));
                    if (dailyQuest == null)
                        dailyQuest = Preset.EMPTY;
                    boolean dailyQuestCompleted = message.getBoolean("DQDone");
                    int questResetsLeft = message.getInt("DQResetsRemaining");
                    // Every field is read before anything is stored, so a missing key throws
                    // JSONException and leaves the coin balance unchanged.
                    long coins = message.getLong("Coins");
                    int coinCostToReset = message.getInt("DQResetPrice");
                    int coinCostToRandomize = message.getInt("DQRandomizePrice");

                    // The balance is stored on the activity before the fragment receives the same
                    // value.
                    activity.coins.set(coins);
                    ((DailyQuestFragment) listener).setQuestState(dailyQuest, dailyQuestCompleted, questResetsLeft, coins, coinCostToReset, coinCostToRandomize);
                }
                break;
            // Same parsing as the default branch, with no error check.
            case 1:
                Preset dailyQuest = (Preset) Preset.BY_ID.get((byte) message.getInt("DQ"));
                if (dailyQuest == null)
                    dailyQuest = Preset.EMPTY;
                boolean dailyQuestCompleted = message.getBoolean("DQDone");
                int questResetsLeft = message.getInt("DQResetsRemaining");
                long coins = message.getLong("Coins");
                int coinCostToReset = message.getInt("DQResetPrice");
                int coinCostToRandomize = message.getInt("DQRandomizePrice");

                owner.activity.coins.set(coins);
                ((DailyQuestFragment) listener).setQuestState(dailyQuest, dailyQuestCompleted, questResetsLeft, coins, coinCostToReset, coinCostToRandomize);
                break;
            // Covers every kind other than 0 and 1.
            default:
                Preset dailyQuest0 = (Preset) Preset.BY_ID.get((byte) message.getInt("DQ"));
                if (dailyQuest0 == null)
                    dailyQuest0 = Preset.EMPTY;
                boolean dailyQuestCompleted0 = message.getBoolean("DQDone");
                int questResetsLeft0 = message.getInt("DQResetsRemaining");
                long coins0 = message.getLong("Coins");
                int coinCostToReset0 = message.getInt("DQResetPrice");
                int coinCostToRandomize0 = message.getInt("DQRandomizePrice");

                owner.activity.coins.set(coins0);
                ((DailyQuestFragment) listener).setQuestState(dailyQuest0, dailyQuestCompleted0, questResetsLeft0, coins0, coinCostToReset0, coinCostToRandomize0);
                break;
        }
    }
}
