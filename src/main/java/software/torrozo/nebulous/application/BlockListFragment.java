/*
 * Shows the player's blocked accounts in a list and lets them block another account by its numeric
 * ID. The adapter is refilled from activity.settings.blockedUsers each time the screen resumes,
 * and every edit of the ID field copies its text into the adapter's filter field. The block button
 * opens a numeric dialog prefilled from that field. On OK the ID goes to settings.blockUser, and
 * any entry it returns is appended straight to the adapter. The done button goes back.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.logging.Level;

import ui.adapter.PlayerSearchAdapter;
import logging.Logger;
import app.model.ResultInfo;

import software.torrozo.nebulous.R;

public class BlockListFragment extends BaseGameFragment implements View.OnClickListener
{
    public static final String TAG = BlockListFragment.class.getName();

    ListView listView;
    Button blockButton, doneButton;
    EditText accountIdInput;

    /**
     * Created in onViewCreated, so the text watcher and onResume depend on that having run before
     * they touch it.
     */
    PlayerSearchAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_blocks, container, false);

        listView = (ListView) view.findViewById(R.id.lvRecentPlayers);
        blockButton = (Button) view.findViewById(R.id.bBlock);
        doneButton = (Button) view.findViewById(R.id.bDone);
        accountIdInput = (EditText) view.findViewById(R.id.etAccountID);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        blockButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        adapter = new PlayerSearchAdapter(activity);
        listView.setAdapter(adapter);
        accountIdInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Each edit replaces the filter with the whole current text, including an empty
                // one, and asks the list to redraw.
                adapter.filter = s.toString();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Rebuilt from settings.blockedUsers on every resume.
        adapter.clear();
        adapter.addAll(activity.settings.blockedUsers);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        // Both buttons share this fragment as listener, so the source view is told apart by
        // identity.
        if (v == doneButton)
            activity.onBackPressed();
        else if (v == blockButton)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.Specify_Account_ID));
            // A separate field, so text typed in the dialog does not change the search field; the
            // number input type asks for a numeric keyboard.
            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setText(accountIdInput.getText());
            // Selects the copied text so that typing replaces it; the selection is skipped when
            // there is nothing to select.
            if (accountIdInput.getText().length() > 0)
                input.setSelection(0, accountIdInput.getText().length());

            builder.setView(input);
            builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The dialog can still be open after the fragment's activity reference is
                    // gone; a tap at that point does nothing.
                    if (activity == null)
                        return;

                    try
                    {
                        // Empty text or a number beyond the int range throws here; the catch below
                        // logs it, and nothing is added.
                        int account_id = Integer.valueOf(input.getText().toString());

                        // A null result leaves the list as it is. A non-null one is shown at once
                        // rather than waiting for the next onResume reload.
                        ResultInfo ci = activity.settings.blockUser(account_id, getString(R.string.Unknown), activity, true);

                        if (ci != null)
                        {
                            adapter.add(ci);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    catch (Exception ex)
                    {
                        Logger.log(Level.SEVERE, ex.getMessage(), ex);
                    }
                }
            });

            builder.setNegativeButton(getString(R.string.CANCEL), null);

            AlertDialog alertToShow = builder.create();
            // The window is non-focusable while it is shown and only becomes focusable after the
            // activity's system UI visibility is copied onto it. Showing the dialog therefore
            // keeps the activity's bar state, and clearing the flag afterwards lets the field take
            // keyboard input.
            alertToShow.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertToShow.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            alertToShow.show();
            alertToShow.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            alertToShow.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
