package chat;

/** A member of a group chat: account id and name. */
public class ChatRecipient {
    public int id;
    public String name = "";
}
