/*
 * Holds one record of a room and its play: room id, game mode, privacy flag, region, name, theme
 * and map bytes, then a long block of int counters, two long times, six flags, two palette bytes,
 * a finished flag and a set of shop items. An instance is built from explicit values, from a
 * GameStats, from a packet stream or as a copy of another, and reset(...) reuses one for a new
 * room. write(...) and the stream constructor share one binary layout, read in exactly the order
 * it is written, so a change to one must be mirrored in the other.
 */
package app.game;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import net.ixvevel.PacketInputStream;
import net.ixvevel.PacketWriter;

public class MatchSettings {
   public long randomSeed;
   public int playerCount;
   public int statJ;
   public int statK;
   public int statL;
   public int statM;
   public int statN;
   public int statO;
   public int statP;
   public int statQ;
   public int statR;
   public int statS;
   public int statT;
   public int statU;
   public int statV;
   public int statW;
   public int statX;
   public int statY;
   public int statZ;
   public int statA;
   public int statB;
   public int statC;
   public long startTime;
   public long endTime;
   public boolean finished;
   public int statF;
   public int statG;
   public int statH;
   public int statI;
   public int statJ2;
   public int statK2;
   public int statL2;
   public int statM2;
   public int statN2;
   public int statO2;
   public byte paletteP;
   public byte paletteQ;
   public boolean optionR;
   public boolean optionS;
   public boolean optionT;
   public boolean optionU;
   public boolean optionV;
   public boolean optionW;
   /**
    * Shop items kept as a HashSet, so duplicates collapse; in the packet layout each item travels
    * as its short code, and codes the reader does not know are dropped.
    */
   public Set<ShopItem> perks;
   /**
    * This field and the six below it are not written, not read and not copied; they are zero after
    * every constructor and after reset.
    */
   public long lastUpdate;
   public int maxPlayers;
   public long bonusTime;
   public long pauseTime;
   public int extraA;
   public int extraB;
   public int extraC;
   public int roomId;
   public GameMode mode;
   public boolean isPrivate;
   public Visibility region;
   public String name;
   public Theme theme;
   /**
    * Every constructor and reset store a private copy of the caller's array, so later changes to
    * that array do not reach this record; in the packet layout its length takes a single byte.
    */
   public byte[] mapData;

   /**
    * Starts a record for a room with every counter and time at zero, every flag false and no shop
    * items; a null mapData throws NullPointerException at mapData.length.
    */
   public MatchSettings(int roomId, GameMode mode, Visibility region, String name, Theme theme, byte[] mapData, boolean isPrivate) {
      // The explicit zeroing repeats Java's field defaults; fields not named here, such as statJ
      // or finished, stay at their default zero or false.
      this.randomSeed = 0L;
      this.playerCount = 0;
      this.startTime = this.endTime = 0L;
      this.optionR = this.optionS = this.optionT = this.optionU = this.optionV = this.optionW = false;
      this.perks = new HashSet();
      this.lastUpdate = 0L;
      this.maxPlayers = 0;
      this.bonusTime = 0L;
      this.pauseTime = 0L;
      this.extraA = this.extraB = this.extraC = 0;
      this.roomId = roomId;
      this.mode = mode;
      this.isPrivate = isPrivate;
      this.region = region;
      this.name = name;
      this.theme = theme;
      this.mapData = Arrays.copyOf(mapData, mapData.length);
   }

   /**
    * The record of one player's game from the engine's named counters. The pairs follow the
    * account server's stats keys that MatchStats.accumulate fills from these fields (XP, DotsEaten,
    * Pumpkins … Notes, BlobsEaten, BlobsLost, MassGained, MassEjected, BiggestBlob, HighestScore,
    * LongestLifeMS, EjectCount, SplitCount, BHCollidedCount, SMBHCollidedCount, TimesTeleported,
    * Accolades, GamesWon, MatchesWon, ChallengesWon); counters that GameStats does not keep stay at zero.
    */
   public MatchSettings(game.GameStats s) {
      // Delegating first builds the room part and an empty perk set, so the assignments below only
      // fill counters; the stats' account id becomes roomId, its name style the theme, its name
      // data the copied map bytes and its registered flag isPrivate.
      this(s.accountId, s.mode, s.visibility, s.name, s.nameStyle, s.nameData, s.registered);
      this.randomSeed = s.xp;
      this.playerCount = s.plasma;
      this.statJ = s.dotsEaten;
      this.statK = s.pumpkins;
      this.statL = s.leaves;
      this.statM = s.presents;
      this.statN = s.snowflakes;
      this.statO = s.beads;
      this.statP = s.eggs;
      this.statQ = s.raindrops;
      this.statR = s.nebulas;
      this.statS = s.candies;
      this.statT = s.suns;
      this.statU = s.moons;
      this.statV = s.notes;
      this.statX = s.playersEaten;
      this.statY = s.deaths;
      this.statZ = s.massEaten;
      this.statA = s.massEjected;
      this.statB = s.biggestCell;
      this.statC = s.bestScore;
      this.startTime = s.spawnTime;
      this.endTime = s.lastDeathTime;
      this.statF = s.ejects;
      this.statG = s.splits;
      this.statI = s.superHoles;
      this.statJ2 = s.holes;
      this.statL2 = s.teleports;
      this.statO2 = s.bonuses;
      this.optionR = s.won;
      this.optionU = s.matchWon;
      this.optionV = s.challengeCompleted;
      this.finished = s.completed;
      this.paletteP = s.petId;
      this.paletteQ = s.secondPetId;
      // Added to the set created by the delegated constructor; repeated entries in achievements
      // appear once.
      this.perks.addAll(s.achievements);
   }

   /**
    * Reuses this instance for a new room: room fields are replaced as in the constructor, and
    * every counter, time and flag goes back to zero or false.
    */
   public void reset(int roomId, GameMode mode, Visibility region, String name, Theme theme, byte[] mapData, boolean isPrivate) {
      this.roomId = roomId;
      this.mode = mode;
      this.isPrivate = isPrivate;
      this.region = region;
      this.name = name;
      this.theme = theme;
      this.mapData = Arrays.copyOf(mapData, mapData.length);
      this.randomSeed = 0L;
      this.playerCount = 0;
      this.statJ = 0;
      this.statK = 0;
      this.statL = 0;
      this.statM = 0;
      this.statN = 0;
      this.statO = 0;
      this.statP = 0;
      this.statQ = 0;
      this.statR = 0;
      this.statS = 0;
      this.statT = 0;
      this.statU = 0;
      this.statV = 0;
      this.statW = 0;
      this.statX = 0;
      this.statY = 0;
      this.statZ = 0;
      this.statA = 0;
      this.statB = 0;
      this.statC = 0;
      this.startTime = 0L;
      this.endTime = 0L;
      this.statF = 0;
      this.statG = 0;
      this.statH = 0;
      this.statI = 0;
      this.statJ2 = 0;
      this.statK2 = 0;
      this.statL2 = 0;
      this.statM2 = 0;
      this.statN2 = 0;
      this.statO2 = 0;
      this.optionR = false;
      this.optionS = false;
      this.optionT = false;
      this.optionU = false;
      this.optionV = false;
      this.optionW = false;
      // reset sets both palette bytes to Pet.NONE.id, while the constructors leave them at 0 or
      // take them from the source.
      this.paletteP = this.paletteQ = Pet.NONE.id;
      this.finished = false;
      // Clearing keeps the same set object, so any reference to perks held elsewhere sees it empty
      // rather than keeping the old items.
      this.perks.clear();
      this.lastUpdate = 0L;
      this.maxPlayers = 0;
      this.bonusTime = 0L;
      this.pauseTime = 0L;
      this.extraA = 0;
      this.extraB = 0;
      this.extraC = 0;
   }

   /**
    * Emits the layout the stream constructor reads back field for field. Mode, region and theme go
    * out as one-byte enum ordinals, so reordering or inserting constants in those enums changes
    * what existing data decodes to.
    */
   public void write(PacketWriter out) throws IOException {
      out.writeInt(this.roomId);
      out.writeByte(this.mode.ordinal());
      out.writeBoolean(this.isPrivate);
      out.writeByte(this.region.ordinal());
      out.writeUTF(this.name);
      out.writeByte(this.theme.ordinal());
      out.writeByte(this.mapData.length);
      out.write(this.mapData, 0, this.mapData.length);
      out.writeLong(this.randomSeed);
      out.writeInt(this.playerCount);
      out.writeInt(this.statJ);
      out.writeInt(this.statK);
      out.writeInt(this.statL);
      out.writeInt(this.statM);
      out.writeInt(this.statN);
      out.writeInt(this.statO);
      out.writeInt(this.statP);
      out.writeInt(this.statQ);
      out.writeInt(this.statR);
      out.writeInt(this.statS);
      out.writeInt(this.statT);
      out.writeInt(this.statU);
      out.writeInt(this.statV);
      out.writeInt(this.statW);
      out.writeInt(this.statX);
      out.writeInt(this.statY);
      out.writeInt(this.statZ);
      out.writeInt(this.statA);
      out.writeInt(this.statB);
      out.writeInt(this.statC);
      out.writeLong(this.startTime);
      out.writeLong(this.endTime);
      out.writeInt(this.statF);
      out.writeInt(this.statG);
      out.writeInt(this.statH);
      out.writeInt(this.statI);
      out.writeInt(this.statJ2);
      out.writeInt(this.statK2);
      out.writeInt(this.statL2);
      out.writeInt(this.statM2);
      out.writeInt(this.statN2);
      out.writeInt(this.statO2);
      out.writeBoolean(this.optionR);
      out.writeBoolean(this.optionS);
      out.writeBoolean(this.optionT);
      out.writeBoolean(this.optionU);
      out.writeBoolean(this.optionV);
      out.writeBoolean(this.optionW);
      // finished is written after the palette bytes although it is declared earlier; the layout
      // follows the order of these calls, not of the fields.
      out.writeByte(this.paletteP);
      out.writeByte(this.paletteQ);
      out.writeBoolean(this.finished);
      // The item count goes out as a short, then one short code per item in the set's iteration
      // order; the reader rebuilds a set, so that order does not matter.
      out.writeShort(this.perks.size());
      Iterator iterator = this.perks.iterator();

      while(iterator.hasNext()) {
         ShopItem item = (ShopItem)iterator.next();
         out.writeShort(item.code);
      }

   }

   /**
    * Reads the layout written by write(...) in the same order. An unknown mode or region id fails
    * with IOException, while an unknown theme id falls back to DEFAULT and unknown item codes are
    * skipped, so those two never abort the read.
    */
   public MatchSettings(PacketInputStream in) throws IOException {
      this.randomSeed = 0L;
      this.playerCount = 0;
      this.startTime = this.endTime = 0L;
      this.optionR = this.optionS = this.optionT = this.optionU = this.optionV = this.optionW = false;
      this.perks = new HashSet();
      this.lastUpdate = 0L;
      this.maxPlayers = 0;
      this.bonusTime = 0L;
      this.pauseTime = 0L;
      this.extraA = this.extraB = this.extraC = 0;
      this.roomId = in.readInt();
      byte modeId = in.readByte();
      // Checked before indexing, so an id such as -1 or ALL_MODES.length ends in an IOException
      // naming the id rather than an ArrayIndexOutOfBoundsException.
      if (modeId < 0 || modeId >= GameMode.ALL_MODES.length) {
         throw new IOException("Unknown game mode " + modeId);
      }

      this.mode = GameMode.ALL_MODES[modeId];
      this.isPrivate = in.readBoolean();
      byte regionId = in.readByte();
      if (regionId < 0 || regionId >= Visibility.VALUES.length) {
         throw new IOException("Unknown region " + regionId);
      }

      this.region = Visibility.VALUES[regionId];
      this.name = in.readUTF();
      // For example a theme byte of 31 is past the last Theme constant and decodes to DEFAULT.
      this.theme = Theme.fromId(in.readByte());
      // The length byte is masked to 0..255, so a byte read as -56 gives an array of 200 bytes for
      // readFully to fill.
      this.mapData = new byte[in.readByte() & 0xFF];
      in.readFully(this.mapData, 0, this.mapData.length);
      this.randomSeed = in.readLong();
      this.playerCount = in.readInt();
      this.statJ = in.readInt();
      this.statK = in.readInt();
      this.statL = in.readInt();
      this.statM = in.readInt();
      this.statN = in.readInt();
      this.statO = in.readInt();
      this.statP = in.readInt();
      this.statQ = in.readInt();
      this.statR = in.readInt();
      this.statS = in.readInt();
      this.statT = in.readInt();
      this.statU = in.readInt();
      this.statV = in.readInt();
      this.statW = in.readInt();
      this.statX = in.readInt();
      this.statY = in.readInt();
      this.statZ = in.readInt();
      this.statA = in.readInt();
      this.statB = in.readInt();
      this.statC = in.readInt();
      this.startTime = in.readLong();
      this.endTime = in.readLong();
      this.statF = in.readInt();
      this.statG = in.readInt();
      this.statH = in.readInt();
      this.statI = in.readInt();
      this.statJ2 = in.readInt();
      this.statK2 = in.readInt();
      this.statL2 = in.readInt();
      this.statM2 = in.readInt();
      this.statN2 = in.readInt();
      this.statO2 = in.readInt();
      this.optionR = in.readBoolean();
      this.optionS = in.readBoolean();
      this.optionT = in.readBoolean();
      this.optionU = in.readBoolean();
      this.optionV = in.readBoolean();
      this.optionW = in.readBoolean();
      this.paletteP = in.readByte();
      this.paletteQ = in.readByte();
      this.finished = in.readBoolean();
      // readShort is signed, so a count read as negative runs the loop zero times.
      int count = in.readShort();

      for(int i = 0; i < count; ++i) {
         // Each code is consumed even when unknown, which keeps the stream aligned for what
         // follows.
         ShopItem item = ShopItem.itemsByCode.get(in.readShort());
         if (item != null) {
            this.perks.add(item);
         }
      }

   }

   /**
    * Copies every field that write(...) sends, with fresh containers for the map bytes and the
    * item set; ShopItem objects and the name string are shared with other, and lastUpdate,
    * maxPlayers, bonusTime, pauseTime and extraA to extraC stay zero.
    */
   public MatchSettings(MatchSettings other) {
      this.randomSeed = 0L;
      this.playerCount = 0;
      this.startTime = this.endTime = 0L;
      this.optionR = this.optionS = this.optionT = this.optionU = this.optionV = this.optionW = false;
      this.perks = new HashSet();
      this.lastUpdate = 0L;
      this.maxPlayers = 0;
      this.bonusTime = 0L;
      this.pauseTime = 0L;
      this.extraA = this.extraB = this.extraC = 0;
      this.roomId = other.roomId;
      this.mode = other.mode;
      this.isPrivate = other.isPrivate;
      this.region = other.region;
      this.name = other.name;
      this.theme = other.theme;
      this.mapData = Arrays.copyOf(other.mapData, other.mapData.length);
      this.randomSeed = other.randomSeed;
      this.playerCount = other.playerCount;
      this.statJ = other.statJ;
      this.statK = other.statK;
      this.statL = other.statL;
      this.statM = other.statM;
      this.statN = other.statN;
      this.statO = other.statO;
      this.statP = other.statP;
      this.statQ = other.statQ;
      this.statR = other.statR;
      this.statS = other.statS;
      this.statT = other.statT;
      this.statU = other.statU;
      this.statV = other.statV;
      this.statW = other.statW;
      this.statX = other.statX;
      this.statY = other.statY;
      this.statZ = other.statZ;
      this.statA = other.statA;
      this.statB = other.statB;
      this.statC = other.statC;
      this.startTime = other.startTime;
      this.endTime = other.endTime;
      this.optionR = other.optionR;
      this.optionS = other.optionS;
      this.optionT = other.optionT;
      this.optionU = other.optionU;
      this.optionV = other.optionV;
      this.optionW = other.optionW;
      this.statF = other.statF;
      this.statG = other.statG;
      this.statH = other.statH;
      this.statJ2 = other.statJ2;
      this.statI = other.statI;
      this.statK2 = other.statK2;
      this.statL2 = other.statL2;
      this.statM2 = other.statM2;
      this.statN2 = other.statN2;
      this.statO2 = other.statO2;
      this.paletteP = other.paletteP;
      this.paletteQ = other.paletteQ;
      this.finished = other.finished;
      // A new set over other's items, so adding to or clearing one record's perks leaves the other
      // untouched.
      this.perks = new HashSet(other.perks);
   }
}
