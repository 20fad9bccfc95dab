/*
 * Holds a room's description as public mutable fields, with no methods and no checks. Numbers
 * start at zero and references at null until a caller sets them. Byte arrays are stored by
 * reference, so later changes to an assigned array show up here.
 */
package app.game;

public final class RoomInfo {
   public int timestamp;
   public short width;
   public int roomId;
   public byte teamSize;
   public String hostName;
   public String token;
   public int seed;
   public short port;
   public ItemType2 mapData;
   public byte playerCount;
   public int createdAt;
   public short endDelay;
   public int startTick;
   public int duration;
   public int score;
   public int timeLimit;
   public Terrain rules;
   public Skin extra;
   public GuildRank settings;
   public String name;
   public byte modeId;
   public byte maxPlayers;
   public byte kind;
   public ElementType region;
   public String password;
   public float gravity;
   public byte[] extraBytes;
   public short height;
   public byte[] payload;
   public TerrainType status;
   public byte[] mapBytes;
   public short startDelay;
}
