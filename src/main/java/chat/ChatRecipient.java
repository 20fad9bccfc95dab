package chat;

public class ChatRecipient {
}
