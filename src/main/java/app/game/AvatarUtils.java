package app.game;

public class AvatarUtils {
}
