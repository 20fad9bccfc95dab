/*
 * Backs a chat list that keeps every message in one master list plus one list per channel, and
 * serves rows from whichever list the current filter selects instead of ArrayAdapter's own
 * storage. addMessage appends to the master list, records moderator and YouTuber flags in sets,
 * and also appends to at most one channel list. setFilter swaps the displayed list and
 * removeOldestMessage trims from the front. Because getItem and getCount read the displayed list,
 * the inherited add and remove throw, and callers must use these methods instead.
 */
package ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.dialog.DialogHelper;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class ChatAdapter extends ArrayAdapter<CharSequence> {
    private final MainActivity activity;

    // Store all chat messages, filtered or not
    private List<CharSequence> allMessages = new ArrayList<>();

    // Cache per-channel lists for easy filtering
    private List<CharSequence> gameMessages = new ArrayList<>();
    private List<CharSequence> clanMessages = new ArrayList<>();
    private List<CharSequence> pmMessages = new ArrayList<>();
    private List<CharSequence> groupMessages = new ArrayList<>();

    // Currently displayed messages
    private List<CharSequence> displayedMessages = allMessages;
    /**
     * Badge lookup uses contains, so whether a row shows a badge depends on the message object's
     * equals and hashCode.
     */
    private Set<CharSequence> moderatorMessages = new HashSet<>();
    private Set<CharSequence> youTubeMessages = new HashSet<>();
    /**
     * Starts as ALL, matching displayedMessages, which initially points at allMessages.
     */
    private ChatChannel filter = ChatChannel.ALL;

    public enum ChatChannel {
        ALL, GAME, CLAN, PM, GROUP
    }

    public ChatAdapter(MainActivity activity, int textViewResourceId) {
        super(activity, textViewResourceId);
        this.activity = activity;
    }

    /**
     * Both click handlers open a dialog whose title and body are the same localized string, with
     * an OK button; the clicked view is not used.
     */
    private void onModeratorsClicked(View v) {
        DialogHelper.showDialog(getContext(), getContext().getString(R.string.MODERATORS),
                getContext().getString(R.string.MODERATORS), getContext().getString(R.string.OK));
    }

    private void onYouTubeClicked(View v) {
        DialogHelper.showDialog(getContext(), getContext().getString(R.string.Tuber),
                getContext().getString(R.string.Tuber), getContext().getString(R.string.OK));
    }

    @Override
    public void add(CharSequence sequence) {
        throw new RuntimeException("ChatAdapter.add(CharSequence) not supported");
    }

    /**
     * A message always goes into allMessages. A null or ALL channel adds it nowhere else, while
     * GAME, CLAN, PM or GROUP also appends it to that channel's list. Every path ends in
     * notifyDataSetChanged, so the visible list refreshes whether or not the new message belongs
     * to it.
     */
    public void addMessage(CharSequence sequence, ChatChannel channel, boolean isModerator, boolean isYouTuber) {
        allMessages.add(sequence);
        if (isModerator)
            moderatorMessages.add(sequence);
        if (isYouTuber)
            youTubeMessages.add(sequence);
        if (channel == null || channel == ChatChannel.ALL) {
            notifyDataSetChanged();
            return;
        }
        switch (channel) {
            case GAME:
                gameMessages.add(sequence);
                notifyDataSetChanged();
                return;
            case CLAN:
                clanMessages.add(sequence);
                notifyDataSetChanged();
                return;
            case PM:
                pmMessages.add(sequence);
                notifyDataSetChanged();
                return;
            case GROUP:
                groupMessages.add(sequence);
                notifyDataSetChanged();
                return;
            default:
                notifyDataSetChanged();
                return;
        }
    }

    public ChatChannel getChannelFilter() {
        return filter;
    }

    @Override
    public CharSequence getItem(int position) {
        return displayedMessages.get(position);
    }

    /**
     * Maps a displayed position back to the master list with indexOf, which finds the first equal
     * element. If messages repeat, the index of the earliest match is returned.
     */
    public int indexOfDisplayed(int position) {
        return allMessages.indexOf(displayedMessages.get(position));
    }

    @Override
    public int getCount() {
        return this.displayedMessages.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.item_chat_message, parent, false);
        }

        CharSequence message = getItem(position);
        TextView textView = (TextView) convertView.findViewById(R.id.tvChatMessage);
        textView.setText(message);
        // The text size is read in dip from settings on every bind, so a changed setting takes
        // effect as rows are rebound.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.settings.chatTextSizeDP);

        Button bMod = (Button) convertView.findViewById(R.id.bMod);
        // Visibility is set in both branches so a recycled row doesn't keep a badge from an
        // earlier message; the same holds for the YouTube button below.
        if (moderatorMessages.contains(message)) {
            bMod.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.settings.chatTextSizeDP);
            bMod.setVisibility(View.VISIBLE);
            bMod.setOnClickListener(this::onModeratorsClicked);
        } else
            bMod.setVisibility(View.GONE);

        Button bYT = (Button) convertView.findViewById(R.id.bYT);
        if (youTubeMessages.contains(message)) {
            bYT.setTextSize(TypedValue.COMPLEX_UNIT_DIP, activity.settings.chatTextSizeDP);
            bYT.setVisibility(View.VISIBLE);
            bYT.setOnClickListener(this::onYouTubeClicked);
        } else
            bYT.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public void remove(CharSequence sequence) {
        throw new RuntimeException("ChatAdapter.remove(CharSequence) not supported");
    }

    /**
     * Takes index 0 of allMessages, which throws if the list is empty. Each channel list then
     * drops its first element equal to that message, if it has one.
     */
    public void removeOldestMessage() {
        CharSequence message = allMessages.remove(0);

        gameMessages.remove(message);
        clanMessages.remove(message);
        pmMessages.remove(message);
        groupMessages.remove(message);

        notifyDataSetChanged();
    }

    /**
     * displayedMessages aliases a live list, so later addMessage calls show up without
     * refiltering. A null channel shows all messages but is stored as null, so getChannelFilter then
     * returns null.
     */
    public void setFilter(ChatChannel channel) {
        if (channel == null || channel == ChatChannel.ALL)
            this.displayedMessages = allMessages;
        else {
            switch (channel) {
                case GAME:
                    this.displayedMessages = gameMessages;
                    break;
                case CLAN:
                    this.displayedMessages = clanMessages;
                    break;
                case PM:
                    this.displayedMessages = pmMessages;
                    break;
                case GROUP:
                    this.displayedMessages = groupMessages;
                    break;
                default:
                    break;
            }
        }

        // Store setting
        this.filter = channel;

        // Force refresh
        notifyDataSetChanged();
    }
}
