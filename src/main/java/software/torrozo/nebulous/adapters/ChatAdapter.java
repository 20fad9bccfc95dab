/*
 * Keeps chat lines in one master list plus one list per chat type, and shows whichever list is
 * selected, so switching filters swaps a reference instead of copying. Messages enter through
 * addMessage and leave through removeOldestMessage. The plain ArrayAdapter add and remove are
 * rejected by throwing. getCount, getItem and getMessage all read visibleMessages, and each
 * mutating method calls notifyDataSetChanged so a bound list view refreshes.
 */
package software.torrozo.nebulous.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends ArrayAdapter
{

    /**
     * The cast runs first, so an object that is not a CharSequence throws ClassCastException
     * before the unsupported-operation exception is reached.
     */
    @Override
    public void add(Object object)
    {
        addCharSequence((CharSequence) object);
    }

    @Override
    public void remove(Object object)
    {
        removeCharSequence((CharSequence) object);
    }

    /**
     * Reads from the visible list, so positions agree with getCount instead of the superclass's
     * own storage.
     */
    @Override
    public Object getItem(int position)
    {
        return getMessage(position);
    }

    public enum ChatType
    {
        GAME, CLAN, PM
    }

    private List<CharSequence> allMessages = new ArrayList();
    private List<CharSequence> gameMessages = new ArrayList();
    private List<CharSequence> clanMessages = new ArrayList();
    private List<CharSequence> pmMessages = new ArrayList();
    /**
     * Holds one of the four lists above, not a copy. isPmSelected compares by reference, so this
     * must stay the list object itself.
     */
    private List<CharSequence> visibleMessages = allMessages;

    public ChatAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);
    }

    public CharSequence getMessage(int index)
    {
        return visibleMessages.get(index);
    }

    @Override
    public int getCount()
    {
        return visibleMessages.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return super.getView(position, convertView, parent);
    }

    public boolean isPmSelected()
    {
        return visibleMessages == pmMessages;
    }

    /**
     * Every message goes into allMessages. A null type keeps it out of every per-type list, so it
     * shows only in the unfiltered view. For example, addMessage(m, CLAN) appends m to both
     * allMessages and clanMessages.
     */
    public void addMessage(CharSequence chatMessage, ChatType type)
    {
        allMessages.add(chatMessage);
        if (type == null)
            notifyDataSetChanged();
        else
        {
            switch (type)
            {
                case GAME:
                    gameMessages.add(chatMessage);
                    break;
                case CLAN:
                    clanMessages.add(chatMessage);
                    break;
                case PM:
                    pmMessages.add(chatMessage);
                    break;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Throws IndexOutOfBoundsException when allMessages is empty. Each typed list then drops its
     * first element equal to the removed message; List.remove(Object) compares with equals.
     */
    public void removeOldestMessage()
    {
        CharSequence message = allMessages.remove(0);

        gameMessages.remove(message);
        clanMessages.remove(message);
        pmMessages.remove(message);

        notifyDataSetChanged();
    }

    /**
     * Maps a visible position to a position in allMessages through indexOf, which uses equals and
     * returns the first match. Example: with CLAN selected, all = [a, b, c] and clan = [b],
     * position 0 gives 1.
     */
    public int getAllMessagesIndex(int fullPos)
    {
        return allMessages.indexOf(visibleMessages.get(fullPos));
    }

    /**
     * null selects the unfiltered list. Each enum value selects its own list.
     */
    public void setVisibleType(ChatType type)
    {
        if (type == null)
            visibleMessages = allMessages;
        else
            switch (type)
            {
                case GAME:
                    visibleMessages = gameMessages;
                    break;
                case CLAN:
                    visibleMessages = clanMessages;
                    break;
                case PM:
                    visibleMessages = pmMessages;
                    break;
            }

        notifyDataSetChanged();
    }

    public void addCharSequence(CharSequence chatMessage)
    {
        throw new RuntimeException("ChatAdapter.add(CharSequence) not supported");
    }

    public void removeCharSequence(CharSequence chatMessage)
    {
        throw new RuntimeException("ChatAdapter.remove(CharSequence) not supported");
    }
}
