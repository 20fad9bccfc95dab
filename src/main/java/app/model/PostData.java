package app.model;

import app.game.ChatScope;
import app.game.Rank;
import app.game.Theme;

/**
 * A chat message held back while the chat screen is hidden, to be replayed when it shows: the
 * room it came from and the arguments of the callback that delivered it.
 */
public class PostData
{
    public enum RoomType
    {
        PUB, PRIV, GAME, GROUP
    }

    public final RoomType type;
    public final int width;
    public final int height;
    public final int frameCount;
    public final String title;
    public final Theme owner;
    public final byte[] data;
    public final Rank format;
    public final ChatScope encoder;
    public final String name;
    public final boolean isPublic;

    public PostData(RoomType type, int width, int height, int frameCount, String title, Theme owner, byte[] data,
                    Rank format, ChatScope encoder, String name, boolean isPublic)
    {
        this.type = type;
        this.width = width;
        this.height = height;
        this.frameCount = frameCount;
        this.title = title;
        this.owner = owner;
        this.data = data;
        this.format = format;
        this.encoder = encoder;
        this.name = name;
        this.isPublic = isPublic;
    }
}
