/*
 * Handles the confirm button of a dialog that asks for a numeric id typed into an EditText. Types
 * 0 and 1 treat the target as a ChatFragment and send "!voice mute <id>" or "!voice unmute <id>"
 * as a chat message for the given party group. Any other type treats the target as a MainActivity,
 * stores the id in enteredId and sends game command 1 with that group and id. A parse failure on
 * the activity path shows an error dialog, while on the chat paths nothing is sent.
 */
package app.ui2;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.logging.Level;

import app.dialog.StatsHelper;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class VoiceMuteDialogListener implements DialogInterface.OnClickListener
{

    /**
     * target must be a ChatFragment for types 0 and 1 and a MainActivity for any other type,
     * because onClick casts it without checking.
     */
    public VoiceMuteDialogListener(Object target, EditText editText, byte partyGroupIndex, int type)
    {
        this.type = type;
        this.target = target;
        this.editText = editText;
        this.partyGroupIndex = partyGroupIndex;
    }
    public final int type;
    public final Object target;
    public final EditText editText;
    public final byte partyGroupIndex;
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch(this.type)
        {
            default:
                {
                    MainActivity activity = (MainActivity) this.target;
                    try {
                        // enteredId is set before sendCommand. "42" sends id 42, while "abc" or "
                        // 42" with a space throws NumberFormatException, because parseInt does not
                        // trim, and this resets enteredId to -1 and shows the exception message.
                        int id = activity.enteredId = Integer.parseInt(this.editText.getText().toString());
                        activity.game.sendCommand((byte) 1, this.partyGroupIndex, id);
                    } catch (Exception e) {
                        activity.enteredId = -1;
                        StatsHelper.showDialog(activity, activity.getString(R.string.ERROR), e.getLocalizedMessage(),
                                activity.getString(R.string.OK), null);
                    }
                }
                break;
            case 0:
                {
                    ChatFragment chatFragment = (ChatFragment) this.target;
                    if (chatFragment.activity != null) {
                        try {
                            // The typed text is parsed before it is put into the message, so only
                            // an integer such as "7" or "-7" is ever sent. Any other text ends in
                            // the catch and sends nothing.
                            chatFragment.sendChatMessage(this.partyGroupIndex, "!voice mute " + Integer.parseInt(this.editText.getText().toString()));
                        } catch (Exception e) {
                            Level level = Level.SEVERE;
                            e.getMessage();
                        }
                    }
                }
                break;
            case 1:
                {
                    ChatFragment chatFragment = (ChatFragment) this.target;
                    if (chatFragment.activity != null) {
                        try {
                            // The unmute path works like the mute path. Invalid input is dropped
                            // silently and no dialog is shown.
                            chatFragment.sendChatMessage(this.partyGroupIndex, "!voice unmute " + Integer.parseInt(this.editText.getText().toString()));
                        } catch (Exception e) {
                            Level level = Level.SEVERE;
                            e.getMessage();
                        }
                    }
                }
                break;
        }
    }
}
