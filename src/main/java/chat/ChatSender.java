package chat;

public class ChatSender {
}
