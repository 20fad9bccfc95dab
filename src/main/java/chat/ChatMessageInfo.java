package chat;

public class ChatMessageInfo {
}
