package app.packet2;

public class ChannelMessage {
}
