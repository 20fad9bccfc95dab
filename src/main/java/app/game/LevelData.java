/*
 * Carries one level's settings as public mutable fields with no logic of its own; other code fills
 * and reads them, and the three byte arrays hold payloads whose layout is not defined here.
 */
package app.game;

public class LevelData {
   public int id;
   public String title;
   public String description;
   public int maxPlayers;
   public int minPlayers;
   public EjectType ejectType;
   public short width;
   public short height;
   public float scale;
   public short spawnX;
   public short spawnY;
   public Mode mode;
   public int respawnTime;
   public byte gameSpeed;
   public String author;
   public Theme theme;
   public Hat hat;
   public Halo halo;
   public ParticleType particleType;
   public byte level;
   public int timeLimit;
   public int scoreLimit;
   public byte[] mapData;
   public byte[] spawnData;
   public byte[] extraData;
   public Rank rank;
   public byte team;
   public int seed;
   public int flags;
   public short mapVersion;
   public String filename;
   public ItemEffect itemEffect;
}
