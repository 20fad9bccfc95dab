/*
 * Keeps chat lines for a list view and lets the user narrow them to one category. addMessage
 * stores every line in allMessages, records its role flags in five sets, and copies it into at
 * most one of four category lists chosen by the filter type. setFilter points shownMessages at one
 * of those lists, and getCount, getItem and getView read only shownMessages. removeOldestMessage
 * trims the front of allMessages and purges the same line from every set and list, keeping all
 * collections in step.
 */
package app.ui;

import android.content.Context;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * The super constructor gets no data, add and remove throw, and getCount and getItem are
 * overridden, so the list view only ever sees this class's own lists.
 */
public final class ChatAdapter extends ArrayAdapter<CharSequence> {

    /**
     * Every message in arrival order, oldest at index 0; the category lists below hold subsets of
     * it.
     */
    public final ArrayList<CharSequence> allMessages = new ArrayList<>();
    /**
     * Category lists filled by addMessage when filter_type is 1 to 4 respectively; a message lands
     * in at most one of them.
     */
    public final ArrayList<CharSequence> tuberMessages = new ArrayList<>();
    public final ArrayList<CharSequence> supporterMessages = new ArrayList<>();
    public final ArrayList<CharSequence> serverMessages = new ArrayList<>();
    public final ArrayList<CharSequence> adminMessages = new ArrayList<>();

    /**
     * Role sets, filled from addMessage's boolean flags independently of filter_type; getView
     * looks a message up here to decide which badge buttons to show, so lookups rely on the
     * message's equals and hashCode.
     */
    public final HashSet<CharSequence> moderatorSet = new HashSet<>();
    public final HashSet<CharSequence> tuberSet = new HashSet<>();
    public final HashSet<CharSequence> supporterSet = new HashSet<>();
    public final HashSet<CharSequence> adminSet = new HashSet<>();
    public final HashSet<CharSequence> serverSet = new HashSet<>();

    public final MainActivity activity;
    /**
     * Aliases one of the five lists rather than copying it, so messages added to the selected list
     * show up without another setFilter call.
     */
    public ArrayList<CharSequence> shownMessages = allMessages;
    /**
     * Last value given to setFilter; 0 means no filtering.
     */
    public Byte filterType = (byte) 0;

    public ChatAdapter(MainActivity activity) {
        super(activity, R.layout.item_chat_message);
        this.activity = activity;
    }

    /**
     * Role flags and category are independent: moderator and admin both true give two badges,
     * while filter_type puts the line in only one category list. Null or 0 adds it to allMessages
     * alone, and a value above 4 matches no case and likewise leaves it only there.
     */
    public void addMessage(SpannableString message, Byte filter_type, boolean moderator, boolean tuber, boolean supporter, boolean server, boolean admin) {
        allMessages.add(message);
        if (moderator)
            moderatorSet.add(message);
        if (tuber)
            tuberSet.add(message);
        if (supporter)
            supporterSet.add(message);
        if (server)
            serverSet.add(message);
        if (admin)
            adminSet.add(message);

        if (filter_type != null && filter_type != 0) {
            switch (filter_type) {
                case 1:
                    tuberMessages.add(message);
                    break;
                case 2:
                    supporterMessages.add(message);
                    break;
                case 3:
                    serverMessages.add(message);
                    break;
                case 4:
                    adminMessages.add(message);
                    break;
            }
            // The view is refreshed on both branches because allMessages grew whatever the
            // category.
            this.notifyDataSetChanged();
        } else {
            this.notifyDataSetChanged();
        }
    }
    
    @Override
    public void add(CharSequence message) {
        // Throws so that messages enter only through addMessage, which keeps the sets and lists in
        // step.
        throw new RuntimeException("ChatAdapter.add(CharSequence) not supported");
    }

    /**
     * Precondition: allMessages must not be empty, otherwise remove(0) throws
     * IndexOutOfBoundsException.
     */
    public void removeOldestMessage() {
        CharSequence oldMessage = allMessages.remove(0);
        //shownMessages doesn't need to be updated, because it is either a subset of allMessages or it is the same
        moderatorSet.remove(oldMessage);
        tuberSet.remove(oldMessage);
        supporterSet.remove(oldMessage);
        serverSet.remove(oldMessage);
        adminSet.remove(oldMessage);
        // List.remove(Object) drops only the first equal element, which in these arrival-ordered
        // lists is the oldest copy, matching the one taken from allMessages.
        tuberMessages.remove(oldMessage);
        supporterMessages.remove(oldMessage);
        serverMessages.remove(oldMessage);
        adminMessages.remove(oldMessage);
        this.notifyDataSetChanged();
    }

    /**
     * Null or 0 restores the full history and 1 to 4 pick a category list, so setFilter(3) makes
     * getCount return serverMessages.size(); any other value keeps the current list but is still
     * stored in filterType.
     */
    public void setFilter(Byte filter_type) {
        if (filter_type == null || filter_type == 0) {
            this.shownMessages = allMessages;
        } else {
            switch (filter_type) {
                case 1:
                    this.shownMessages = tuberMessages;
                    break;
                case 2:
                    this.shownMessages = supporterMessages;
                    break;
                case 3:
                    this.shownMessages = serverMessages;
                    break;
                case 4:
                    this.shownMessages = adminMessages;
                    break;
            }
        }
        this.filterType = filter_type;
        this.notifyDataSetChanged();
    }

    /**
     * Reuses convertView when given, else inflates the row layout. Each bind resets the text, its
     * size from the activity's game state, and every badge button, because a recycled row may
     * still carry the previous message's visibility and listener.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View v = convertView != null ? convertView : ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_chat_message, parent, false);
        CharSequence message = shownMessages.get(position);

        TextView tvChatMessage = v.findViewById(R.id.tvChatMessage);
        tvChatMessage.setText(message);
        tvChatMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.gameState.chatTextSizeDP);

        Button modBtn = v.findViewById(R.id.bMod);
        // Each badge is either shown with a fresh RoleHelpClickListener, whose index 0 to 4
        // follows the moderator, tuber, supporter, server, admin order, or hidden with GONE so it
        // takes no space.
        if (moderatorSet.contains(message)) {
            modBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.gameState.chatTextSizeDP);
            modBtn.setVisibility(View.VISIBLE);
            modBtn.setOnClickListener(new RoleHelpClickListener(this, 0));
        } else
            modBtn.setVisibility(View.GONE);

        Button tuberBtn = v.findViewById(R.id.bYT);
        if (tuberSet.contains(message)) {
            tuberBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.gameState.chatTextSizeDP);
            tuberBtn.setVisibility(View.VISIBLE);
            tuberBtn.setOnClickListener(new RoleHelpClickListener(this, 1));
        } else
            tuberBtn.setVisibility(View.GONE);

        Button supporterBtn = v.findViewById(R.id.bVIP);
        if (supporterSet.contains(message)) {
            supporterBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.gameState.chatTextSizeDP);
            supporterBtn.setVisibility(View.VISIBLE);
            supporterBtn.setOnClickListener(new RoleHelpClickListener(this, 2));
        } else
            supporterBtn.setVisibility(View.GONE);

        Button serverBtn = v.findViewById(R.id.bServer);
        if (serverSet.contains(message)) {
            serverBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.gameState.chatTextSizeDP);
            serverBtn.setVisibility(View.VISIBLE);
            serverBtn.setOnClickListener(new RoleHelpClickListener(this, 3));
        } else
            serverBtn.setVisibility(View.GONE);

        Button adminBtn = v.findViewById(R.id.bAdmin);
        if (adminSet.contains(message)) {
            adminBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.gameState.chatTextSizeDP);
            adminBtn.setVisibility(View.VISIBLE);
            adminBtn.setOnClickListener(new RoleHelpClickListener(this, 4));
        } else
            adminBtn.setVisibility(View.GONE);

        return v;
    }
    
    @Override
    public void remove(CharSequence message) {
        throw new RuntimeException("ChatAdapter.remove(CharSequence) not supported");
    }

    @Override
    public int getCount() {
        // Follows the active filter, so positions passed to getView and getItem index
        // shownMessages, not allMessages.
        return shownMessages.size();
    }

    @Override
    public CharSequence getItem(int i) {
        return shownMessages.get(i);
    }
}
