/*
 * Handles clicks for the lobby browser's text-input dialogs; the action code passed at
 * construction decides how the EditText content is used. Code 0 stores the text as the owner's
 * search text and refreshes the list. Code 1 sends a name after checking it is not empty. Code 2
 * adds a friend by numeric ID, and any other code sends a clan invite by numeric ID.
 */
package app.ui2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.game.Effect;
import software.torrozo.nebulous.R;

public final class NameDialogClickListener implements DialogInterface.OnClickListener
{
    public final int action;
    public final LobbyBrowserFragment owner;
    public final EditText input;

    public NameDialogClickListener(LobbyBrowserFragment owner, EditText input, int action)
    {
        this.action = action;
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch(action)
        {
            case 0:
            {
                if (owner.activity != null)
                {
                    // The search text is stored first, then the menu state and the list are
                    // refreshed.
                    owner.searchText = input.getText().toString();
                    owner.updateMenuState();
                    owner.refreshList();
                }
            }
            break;
            case 1:
            {
                if (owner.activity != null)
                {
                    String name = input.getText().toString();
                    // An empty name sets an error on the field and leaves the dialog open; only a
                    // non-empty name cancels it. Whitespace-only names pass this check.
                    if (name.length() == 0)
                    {
                        input.setError(owner.getContext().getString(R.string.Must_Specify_Name_));
                    }
                    else
                    {
                        // In the default session mode only the name is sent. Otherwise it goes
                        // with the player's alias, alias font and alias colors.
                        if (owner.activity.sessionMode == Effect.DEFAULT_MODE)
                            owner.activity.game.sendWhisperName(name);
                        else
                            owner.activity.game.sendFile(name, owner.activity.gameState.playerAlias, owner.activity.gameState.playerAliasFont, owner.activity.gameState.getPlayerAliasColors());

                        dialog.cancel();
                    }
                }
            }
            break;
            case 2:
            {
                if (owner.activity != null)
                {
                    // Integer.parseInt throws NumberFormatException for empty or non-numeric text
                    // and for values outside the int range, such as "3000000000". The catch
                    // swallows it, so nothing is sent and no error is shown.
                    try
                    {
                        owner.activity.networkClient.addFriend(Integer.parseInt(input.getText().toString()));
                    }
                    catch (Exception ex)
                    {
                        // Input that is not a number is ignored
                    }
                }
            }
            break;
            default:
            {
                if (owner.activity != null)
                {
                    // The same parsing rule applies here: text that isn't a valid int sends no
                    // clan invite and shows no error.
                    try
                    {
                        owner.activity.networkClient.sendClanInvite(Integer.parseInt(input.getText().toString()));
                    }
                    catch (Exception ex)
                    {
                        // Input that is not a number is ignored
                    }
                }
            }
        }
    }
}
