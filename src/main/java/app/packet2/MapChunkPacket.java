package app.packet2;

import app.dialog.StatsHelper;
import app.game.ElementType;
import app.game.GuildRank;
import app.game.ItemType2;
import app.game.Placement;
import app.game.RoomInfo;
import app.game.Skin;
import app.game.Spot;
import app.game.Terrain;
import app.game.TerrainType;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Body after the type byte: map id (int), grid scale (float), eight header bytes, then entities,
 * markers, ranges and overlays in that order. The body read here starts at the map id, while
 * takeChunk's buffer begins with the type byte at [0].
 */
public final class MapChunkPacket extends BasePacket {

    public int mapId;

    /** Room entries. Count at header byte [9]. */
    public final ArrayList entities = new ArrayList();
    /** Placement entries. Count at header byte [10]. */
    public final ArrayList markers = new ArrayList();
    /**
     * Point entries. Header bytes [11-12] and [13-14]
     * (start index and count, 16-bit each).
     */
    public final ArrayList ranges = new ArrayList();
    /** Spot entries. Header bytes [15] (start) and [16] (count). */
    public final ArrayList overlays = new ArrayList();

    // Header state (bytes [9]–[16] of the outbound packet).
    public int entityCount = 0;
    public int markerCount = 0;
    public int rangeCount = 0;  public int rangeStart  = 0;
    public int overlayCount = 0; public int overlayStart = 0;

    public MapChunkPacket() { super((byte)75); }

    @Override public boolean read(Frame f) {
        try {
            PacketReader in=new PacketReader(new ByteArrayInputStream(f.data));
            // grid is the upper bound for the 24-bit scaled coordinates of markers, ranges and
            // overlays.
            mapId=in.readInt(); float grid=in.readFloat();
            // readByte is signed, so counts above 127 come back negative and the matching loop
            // below runs zero times.
            entityCount = in.readByte();
            markerCount = in.readByte();
            // readShort is signed, so a range count above 32767 reads as negative and no ranges
            // are read.
            rangeStart  = in.readShort();
            rangeCount  = in.readShort();
            overlayStart  = in.readByte();
            overlayCount  = in.readByte();
            for(int i=0;i<entityCount;i++){
                RoomInfo e=new RoomInfo();
                e.roomId=in.readByte(); e.width=in.readShort();
                e.rules= app.game.Terrain.byIndex(in.readByte());
                e.createdAt=in.readInt(); e.seed=in.readInt();
                e.maxPlayers=in.readByte(); e.startDelay=in.readShort();
                e.name=in.readUTF(); e.status= app.game.TerrainType.fromId(in.readByte());
                e.mapData= app.game.ItemType2.fromId(in.readByte());
                e.playerCount=in.readByte(); e.endDelay=in.readShort();
                e.hostName=in.readUTF(); e.score=in.readInt();
                e.startTick=in.readInt(); e.extra= app.game.Skin.fromIndex(in.readByte());
                { byte _xlen=in.readByte();
                  // A negative length is rejected here, before it can reach the array allocation.
                  if(_xlen<0) throw new IOException("INVALID EXTRA LENGTH!");
                  e.extraBytes=new byte[_xlen]; in.readFully(e.extraBytes); }
                e.teamSize=StatsHelper.sanitizeSevenIndex(in.readByte());
                e.height=in.readShort();
                e.gravity=in.readScaled16(60f);
                e.duration=in.readInt(); e.timeLimit=in.readInt();
                e.modeId=in.readByte(); e.password=in.readUTF();
                e.region= app.game.ElementType.fromCode(in.readByte());
                { byte _alen=in.readByte();
                  // The alias colour block holds 0 to 16 bytes. Any other length aborts the whole
                  // read.
                  if(_alen<0||_alen>16) throw new RuntimeException("INVALID ALIAS"+" COLORS LENGTH!");
                  e.mapBytes = new byte[_alen];
                  in.readFully(e.mapBytes); }
                e.timestamp=in.readInt(); e.port=in.readShort();
                e.token=in.readUTF();
                { byte _plen=in.readByte();
                  if(_plen<0) throw new IOException("INVALID PAYLOAD LENGTH!");
                  e.payload=new byte[_plen]; in.readFully(e.payload); }
                e.settings= app.game.GuildRank.fromId(in.readByte());
                { byte _kt=in.readByte(); e.kind=(_kt<0||_kt>=3)?0:_kt; }
                entities.add(e);
            }
            // The w value uses a fixed 500000 scale, not grid.
            for(int i=0;i<markerCount;i++){ Placement s=new Placement(); s.x=in.readByte(); s.y=in.readScaled24(grid); s.z=in.readScaled24(grid); s.w=in.readScaled24(500000f); markers.add(s); }
            // Range indices are not sent per entry. They run on from rangeStart, e.g. start 10
            // gives levels 10, 11, 12.
            for(int i=0;i<rangeCount;i++){ PointData v=new PointData(); v.level=rangeStart+i; v.offsetX=in.readScaled24(grid); v.offsetY=in.readScaled24(grid); ranges.add(v); }
            for(int i=0;i<overlayCount;i++){ Spot a=new Spot(); a.index=overlayStart+i; a.kind=in.readByte(); a.x=in.readScaled24(grid); a.y=in.readScaled24(grid); overlays.add(a); }
        } catch(Throwable t){ throw sneak(t); } return true;
    }

    /**
     * Patch header fields [9]–[16] into a copy of an already-written PacketWriter buffer at
     * the fixed byte offsets used by the outbound header layout.
     */
    public byte[] patchHeader(PacketWriter out) {
        // toByteArray returns a copy, so the writer is unchanged. The buffer must hold at least 17
        // bytes.
        byte[] b = out.toByteArray();
        // Counts and overlay fields keep only their low 8 bits.
        b[9]  = (byte) entityCount;
        b[10] = (byte) markerCount;
        // Big-endian, as writeShort writes it. For example, rangeStart 300 gives b[11]=0x01 and
        // b[12]=0x2C.
        b[11] = (byte)((rangeStart >>> 8) & 0xFF);
        b[12] = (byte)(rangeStart & 0xFF);
        b[13] = (byte)((rangeCount >>> 8) & 0xFF);
        b[14] = (byte)(rangeCount & 0xFF);
        b[15] = (byte) overlayStart;
        b[16] = (byte) overlayCount;
        return b;
    }

    /**
     * Starts a type-75 chunk in a new PacketWriter with the current counts and start indices,
     * then advances the start indices past the counted entries and clears the counts.
     *
     * @param mapId          packet-level identifier
     * @param protocolScale  scale used for the 24-bit scaled values (matches read())
     * @throws IOException   on write failure
     */
    public PacketWriter takeChunk(int mapId, float protocolScale) throws IOException {
        PacketWriter out = new PacketWriter();
        out.reset();
        out.writeByte(75);                                               // PACKET TYPE /* [0] */
        out.writeInt(mapId);                                             // MAP ID /* [1-4] */
        out.writeFloat(protocolScale);                                   // SCALE /* [5-8] */
        out.writeByte(entityCount);                          // ENTITY COUNT /* [9] */
        out.writeByte(markerCount);                          // MARKER COUNT /* [10] */
        out.writeShort(rangeStart);                                 // RANGE INDEX (from, 16-bit) /* [11-12] */
        out.writeShort(rangeCount);                                 // RANGE COUNT (16-bit) /* [13-14] */
        out.writeByte(overlayStart);                              // OVERLAY INDEX (from) /* [15] */
        out.writeByte(overlayCount);                                 // OVERLAY COUNT /* [16] */

        // The starts advance before the counts are cleared. For example, rangeStart 10 with
        // rangeCount 5 makes the next chunk start at 15 with count 0.
        entityCount=0; markerCount=0; rangeStart+=rangeCount; rangeCount=0; overlayStart+=overlayCount; overlayCount=0;
        return out;
    }

    /**
     * Type erasure makes the cast unchecked, so checked exceptions pass through unwrapped. The
     * return type lets callers write "throw sneak(t)".
     */
    private static <T extends Throwable> RuntimeException sneak(Throwable t) throws T {
        throw (T) t;
    }
}
