/*
 * Converts a game-state update with opcode 22 between its byte layout and per-section fields and
 * arrays. read decodes one frame: a header holding the section counts, then thirteen sections in a
 * fixed order, the last being a list of Instruction objects chosen by opcode. encode walks the
 * same sections in the same order and writes each item through the current PacketWriter. When the
 * next item would take a packet past 1436 bytes, it closes that packet with finishPacket and opens
 * another with startPacket; when a section reaches its count cap, the rest of that section is left
 * out. startPacket writes a version-dependent header and reserves zeroed bytes that finishPacket
 * later overwrites with the counts, so the count fields hold decoded values after read and running
 * per-packet totals during encode.
 */
package app.packet2;

import app.game.Army;
import app.game.Asteroid;
import app.game.BlackHole;
import app.game.Bullet;
import app.game.Cell;
import app.game.ControlPoint;
import app.game.GameConstants;
import app.game.GameWorld;
import app.game.GridMark;
import app.game.Orbiter;
import app.game.Placeable;
import app.game.PowerUp;
import app.game.Team;
import app.game.Unit;
import app.game.Variant;
import app.game.Wall;
import app.packet.ByteArgPacket;
import app.packet.ByteBoolPacket;
import app.packet.ByteCoordsPacket;
import app.packet.ByteFlagInstruction;
import app.packet.ByteIdPacket;
import app.packet.ByteIndexPacket;
import app.packet.ByteOperandInstruction;
import app.packet.ByteRangeInstruction;
import app.packet.ByteShortPacket;
import app.packet.ByteSlotPacket;
import app.packet.BytePairPacket;
import app.packet.DualBytePacket;
import app.packet.FlaggedPairPacket;
import app.packet.IdCountValuePacket;
import app.packet.Instruction;
import app.packet.ItemIndexPacket;
import app.packet.ItemSlotPacket;
import app.packet.ModeCountPacket;
import app.packet.ModePacket;
import app.packet.OctetFloatPacket;
import app.packet.Opcode;
import app.packet.PairInstruction;
import app.packet.PositiveShortInstruction;
import app.packet.ScaledCountPacket;
import app.packet.SelectSlotPacket;
import app.packet.SetIndexPacket;
import app.packet.ShortActionPacket;
import app.packet.ShortArgPacket;
import app.packet.ShortIdPacket;
import app.packet.ShortOperandInstruction;
import app.packet.ShortValuePacket;
import app.packet.StateFlagPacket;
import app.packet.TimestampedPacket;
import app.packet.TripleBytePacket;
import app.packet.TypedSlotPacket;
import app.packet.VarIntPairPacket;
import app.state.ActionState;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * Holds both the decoded result of one frame and the scratch state of an encode run, so an
 * instance is not meant to be used for both at once.
 */
public final class GuPacket extends BasePacket {

    /**
     * Static, so every GuPacket shares one tier, sequence and pending-count record: read updates
     * it from incoming frames, and encode callers pass their own Flags in as seq.
     */
    public static final Flags sequenceState = new Flags();

    /**
     * Coordinate scale read from the header against GameWorld.LARGE_SIZE; every readScaled24
     * position in the sections below is decoded against it.
     */
    public float scale;
    /**
     * Copied from sequenceState.active at the end of the sequence check in read, so it is true
     * only when a frame repeats the stored tier with no pending count.
     */
    public boolean hasExtra = false;
    /**
     * Three-bit count, 0 to 7, taken from the top of the byte it shares with shipCount; encode
     * stops adding placeables at 7 so it still fits.
     */
    public byte pathCount = 0;
    /**
     * Three-bit count sharing a byte with baseCount; encode caps control points at 7 for that
     * reason.
     */
    public byte cruiserCount = 0;
    /**
     * Five-bit count of instructions in the low bits of the byte shared with pathCount; encode
     * caps it at 31, or 15 where finishPacket has only a nibble for it.
     */
    public byte shipCount = 0;
    /**
     * A short rather than a byte because decoding adds 128 to the raw byte, giving 0 to 255.
     */
    public short dotCount = 0;
    /**
     * Decoded as raw byte plus 128 and sent as count minus 128, so it spans 0 to 255 like
     * dotCount.
     */
    public short extraCount = 0;
    /**
     * Sits where startPacket writes headerCode for versions from 797.
     */
    public byte typeId = -1;
    /**
     * Read from the three bytes where startPacket writes headerValue.
     */
    public int sizeCode = 0;
    /**
     * startPacket sends min(headerCount, 255) minus 128 in this byte, and adding 128 here brings
     * it back to 0 to 255.
     */
    public int originX = 0;
    public int originY = 0;
    /**
     * Whole byte used as a count; encode caps asteroids at 96.
     */
    public byte asteroidCount = 0;
    public byte baseCount = 0;
    public byte beamHeadCount = 0;
    /**
     * Number of army records; encode allows up to 32 from version 433 and 31 before.
     */
    public byte fleetCount = 0;
    public byte squadronCount = 0;
    /**
     * Whole signed byte, so encode caps this section at 127.
     */
    public byte sbCount = 0;
    public byte planetUnitCount = 0;
    public byte waypointCount = 0;

    /**
     * Every section array is allocated only when its count is positive; with a zero count it keeps
     * whatever a previous read left, or null, so check the count before the array.
     */
    public byte[] beamKinds;
    public float[] beamStartX;
    public float[] beamStartY;

    /**
     * Filled from the section encode builds out of trackedBullets; all six arrays share an index.
     */
    public byte[] fleetTypes;
    public byte[] fleetIds;
    public float[] fleetX;
    public float[] fleetY;
    /**
     * Set to Float.NEGATIVE_INFINITY for entries flagged permanent, since no lifetime bytes follow
     * them in the stream.
     */
    public float[] fleetRadius;
    public float[] fleetHeading;
    /**
     * Filled from the section encode writes from simpleBullets, seven bytes per entry.
     */
    public byte[] pathKind;
    public float[] pathX;
    public float[] pathY;

    /**
     * Filled from the section encode writes from Cell objects: a short id then two scaled
     * positions.
     */
    public short[] dotIds;
    public float[] dotX;
    public float[] dotY;

    /**
     * Filled from the section encode writes from Orbiter objects.
     */
    public byte[] baseTypes;
    public byte[] baseOwners;
    public float[] baseX;
    public float[] baseY;

    /**
     * Filled from the section encode writes from BlackHole objects; id and kind are unpacked from
     * one shared byte.
     */
    public byte[] beamHeadIds;
    public byte[] beamHeadKinds;
    public float[] beamHeadX;
    public float[] beamHeadY;
    public float[] beamHeadRadii;

    /**
     * Filled from the section encode writes from ControlPoint objects; an owner of -1 means encode
     * saw a null owner.
     */
    public byte[] cruiserOwners;
    public float[] cruiserX;
    public float[] cruiserY;
    public float[] cruiserRadii;
    public float[] cruiserProgress;

    /**
     * One entry per army; the per-unit data for all armies sits in the flat unit lists below, in
     * army order, split by armyUnitCounts.
     */
    public byte[] armyOwnerIds;
    public byte[] armyStates;
    public byte[] armyUnitCounts;
    /**
     * Raw ArrayLists holding boxed Byte, Short and Float values; entry k of each list belongs to
     * the same unit.
     */
    public ArrayList unitIndices;
    public ArrayList unitTargets;
    public ArrayList unitX;
    public ArrayList unitY;
    /**
     * Holds NEGATIVE_INFINITY for units whose permanent bit was set, since their lifetime is not
     * sent.
     */
    public ArrayList unitLifetimes;

    /**
     * Filled from the section encode writes from Asteroid objects; type and flag come from one
     * byte.
     */
    public byte[] asteroidTypes;
    public boolean[] asteroidFlags;
    public float[] asteroidX;
    public float[] asteroidY;
    public float[] asteroidRadii;

    /**
     * Filled from the section encode writes from PowerUp objects.
     */
    public byte[] planetUnitIds;
    public byte[] planetUnitTypes;
    public byte[] planetUnitLevels;
    public float[] planetUnitX;
    public float[] planetUnitY;

    /**
     * Filled from the section encode writes from Wall objects, two end points each.
     */
    public byte[] waypointIds;
    public float[] waypointX1;
    public float[] waypointY1;
    public float[] waypointX2;
    public float[] waypointY2;

    /**
     * Filled from the three-byte records that GridMark.writeTo produces; x and y have 128 added
     * back.
     */
    public int[] extraX;
    public int[] extraY;
    public byte[] extraValues;

    /**
     * One entry per instruction, all of them set by the decoding loop in read, with placeholders
     * once an unknown opcode is met.
     */
    public Instruction[] instructions;

    /**
     * Pool of writers reused across encode calls, one per packet index, created lazily and limited
     * to ten by startPacket.
     */
    public ArrayList packetWriters = null;

    /**
     * Index of the writer in use; encode resets it to -1 so the first startPacket selects writer
     * 0.
     */
    public int packetIndex = -1;

    /**
     * Writer of the packet being built; every section write and finishPacket go through it.
     */
    public PacketWriter writer;

    /**
     * 22 is also the first byte startPacket writes into each packet.
     */
    public GuPacket() {
        super((byte) 22);
    }

    /**
     * Returns true once the whole frame is decoded; any exception from the reader propagates
     * unchanged through rethrow.
     */
    @Override
    public final boolean read(Frame frame) {
        try {
            byte[] rawData = frame.data;
            ByteArrayInputStream stream = new ByteArrayInputStream(rawData);
            PacketReader reader = new PacketReader(stream);
            // Skipped because the opcode is already fixed at 22 for this packet type.
            reader.readByte(); // opcode

            // Same static object as sequenceState, so this check changes state seen by every other
            // instance.
            Flags seq = sequenceState;
            // Tier byte, written by startPacket as seq.tier for versions above 1023; read always
            // expects it.
            byte seqByte = reader.readByte();
            reader.readByte(); // sequence
            // With no pending count, a tier equal to the stored one marks the frame active; for
            // example stored 5 and incoming 5 gives active, while incoming 6 stores 6 and stays
            // inactive until a later frame brings 6 again.
            if (seq.count == 0) {
                if (seqByte == seq.tier) {
                    seq.active = true;
                } else {
                    seq.tier = seqByte;
                    seq.active = false;
                }
            } else {
                seq.count--;
                seq.tier = seqByte;
                seq.active = false;
            }
            hasExtra = seq.active;

            // Must come first: each position below is decoded relative to this scale.
            scale = reader.readScaled24(GameWorld.LARGE_SIZE);

            // These four header fields take the positions startPacket fills for versions from
            // 1125, so read follows the newest header layout.
            typeId = reader.readByte();
            sizeCode = reader.readUInt24();
            originX = reader.readByte() + 128;
            originY = reader.readByte() + 128;
            // From here the bytes are the ten count slots that finishPacket writes at offset 12.
            fleetCount = reader.readByte();
            byte flags10 = reader.readByte();
            // Example: 0xA3 gives shipCount 3 from the low five bits and pathCount 5 from the top
            // three.
            shipCount = (byte) (flags10 & 0x1F);
            pathCount = (byte) ((flags10 & 0xE0) >>> 5);
            sbCount = reader.readByte();
            // The byte is offset by 128, so a raw -125 gives 3 and -128 gives 0.
            // A result of zero skips the section.
            dotCount = (short) (reader.readByte() + 128);
            // Whole byte with no offset, unlike the dot and extra counts.
            beamHeadCount = reader.readByte();
            squadronCount = reader.readByte();
            byte flags14 = reader.readByte();
            // Same five-and-three split as flags10: 0x47 gives baseCount 7 and cruiserCount 2.
            baseCount = (byte) (flags14 & 0x1F);
            cruiserCount = (byte) ((flags14 & 0xE0) >>> 5);
            byte flags15 = reader.readByte();
            // Low five bits are the power-up count and high three the wall count, matching the
            // packing in finishPacket.
            planetUnitCount = (byte) (flags15 & 0x1F);
            waypointCount = (byte) ((flags15 & 0xE0) >>> 5);
            // Same 128 offset as dotCount, so a raw -128 yields 0 and skips the grid-mark section.
            extraCount = (short) (reader.readByte() + 128);
            // Last header byte; the sections follow in exactly the order encode writes them.
            asteroidCount = reader.readByte();

            // Each entry is seven bytes: a type byte and two scaled coordinates.
            if (pathCount > 0) {
                beamKinds = new byte[pathCount];
                beamStartX = new float[pathCount];
                beamStartY = new float[pathCount];

                int i = 0;
                while (i < pathCount) {
                    beamKinds[i] = reader.readByte();
                    beamStartX[i] = reader.readScaled24(scale);
                    beamStartY[i] = reader.readScaled24(scale);
                    i++;
                }
            }

            // Each entry takes eight or eleven bytes plus the heading byte, depending on the
            // permanent flag in its first byte.
            if (sbCount > 0) {
                fleetTypes = new byte[sbCount];
                fleetIds = new byte[sbCount];
                fleetX = new float[sbCount];
                fleetY = new float[sbCount];
                fleetRadius = new float[sbCount];
                fleetHeading = new float[sbCount];

                int i = 0;
                while (i < sbCount) {
                    byte packed = reader.readByte();
                    // Bit 0 set means permanent: encode sets it when the bullet state is
                    // ActionState.PERMANENT, and then omits the lifetime.
                    boolean negFlag = (byte) (packed & 1) == 1;
                    // The remaining seven bits carry the type; packed 0x09 gives type 4 with the
                    // permanent bit set.
                    fleetTypes[i] = (byte) ((packed & 0xFE) >>> 1);
                    fleetIds[i] = reader.readByte();
                    fleetX[i] = reader.readScaled24(scale);
                    fleetY[i] = reader.readScaled24(scale);
                    // The heading comes as one byte spread over 0 to 2π.
                    fleetHeading[i] = reader.readRangeByte(0.0f, 6.2831855F);
                    if (negFlag) {
                        fleetRadius[i] = Float.NEGATIVE_INFINITY;
                    } else {
                        // Only non-permanent entries carry these three bytes, so the flag must be
                        // checked before reading further.
                        fleetRadius[i] = reader.readScaled24(500000.0F);
                    }
                    i++;
                }
            }

            // Same seven-byte shape as the first section: type byte plus two scaled coordinates.
            if (squadronCount > 0) {
                pathKind = new byte[squadronCount];
                pathX = new float[squadronCount];
                pathY = new float[squadronCount];

                int i = 0;
                while (i < squadronCount) {
                    pathKind[i] = reader.readByte();
                    pathX[i] = reader.readScaled24(scale);
                    pathY[i] = reader.readScaled24(scale);
                    i++;
                }
            }

            // Eight bytes per dot: a short id and two scaled coordinates.
            if (dotCount > 0) {
                dotIds = new short[dotCount];
                dotX = new float[dotCount];
                dotY = new float[dotCount];
                for (int i = 0; i < dotCount; i++) {
                    dotIds[i] = reader.readShort();
                    dotX[i] = reader.readScaled24(scale);
                    dotY[i] = reader.readScaled24(scale);
                }
            }

            // Eight bytes per entry: type, owner and two scaled coordinates.
            if (baseCount > 0) {
                baseTypes = new byte[baseCount];
                baseOwners = new byte[baseCount];
                baseX = new float[baseCount];
                baseY = new float[baseCount];
                for (int i = 0; i < baseCount; i++) {
                    baseTypes[i] = reader.readByte();
                    baseOwners[i] = reader.readByte();
                    baseX[i] = reader.readScaled24(scale);
                    baseY[i] = reader.readScaled24(scale);
                }
            }

            // Nine bytes per entry: packed id and kind, two coordinates and a 16-bit radius.
            if (beamHeadCount > 0) {
                beamHeadIds = new byte[beamHeadCount];
                beamHeadKinds = new byte[beamHeadCount];
                beamHeadX = new float[beamHeadCount];
                beamHeadY = new float[beamHeadCount];
                beamHeadRadii = new float[beamHeadCount];
                for (int i = 0; i < beamHeadCount; i++) {
                    byte packed = reader.readByte();
                    // Low two bits are the kind and the upper six the id; packed 0x16 gives kind 2
                    // and id 5.
                    beamHeadKinds[i] = (byte) (packed & 3);
                    beamHeadIds[i] = (byte) ((packed & 0xfc) >>> 2);
                    // Y comes before X, matching the order encode uses for versions from 1193.
                    beamHeadY[i] = reader.readScaled24(scale);
                    beamHeadX[i] = reader.readScaled24(scale);
                    // The radius uses a 16-bit scaled value against 62.6, not the frame scale.
                    beamHeadRadii[i] = reader.readScaled16(62.6F);
                }
            }

            // Eleven bytes per entry: owner, three scaled values and one progress byte.
            if (cruiserCount > 0) {
                cruiserOwners = new byte[cruiserCount];
                cruiserX = new float[cruiserCount];
                cruiserY = new float[cruiserCount];
                cruiserRadii = new float[cruiserCount];
                cruiserProgress = new float[cruiserCount];
                for (int i = 0; i < cruiserCount; i++) {
                    cruiserOwners[i] = reader.readByte();
                    cruiserX[i] = reader.readScaled24(scale);
                    cruiserY[i] = reader.readScaled24(scale);
                    cruiserRadii[i] = reader.readScaled24(scale);
                    // Progress arrives as one byte spread over 0 to 1.
                    cruiserProgress[i] = reader.readRangeByte(0.0F, 1.0F);
                }
            }

            // Recreated on every read, even with no armies, so the unit lists never carry units
            // from an earlier frame.
            unitIndices = new ArrayList<>();
            unitTargets = new ArrayList<>();
            unitX = new ArrayList<>();
            unitY = new ArrayList<>();
            unitLifetimes = new ArrayList<>();
            // Armies are variable length, so each one must be parsed fully before the next one
            // starts.
            if (fleetCount > 0) {
                armyOwnerIds = new byte[fleetCount];
                armyStates = new byte[fleetCount];
                armyUnitCounts = new byte[fleetCount];
                for (int i = 0; i < fleetCount; i++) {
                    byte packed = reader.readByte();
                    // The owner is in the upper seven bits; packed 0x0B gives owner 5 with the
                    // state flag set.
                    armyOwnerIds[i] = (byte) ((packed & 0xfe) >>> 1);
                    // Bit 0 says whether a separate state byte follows; without it the state is 0.
                    if ((packed & 1) != 0) {
                        armyStates[i] = reader.readByte();
                    } else {
                        armyStates[i] = 0;
                    }
                    // Offset by 128 and narrowed to a byte. A count that ends
                    // up zero or negative reads no units.
                    armyUnitCounts[i] = (byte) (reader.readByte() + 128);
                    for (int j = 0; j < armyUnitCounts[i]; j++) {
                        // Example: flags 0x8B mean a target short follows, the unit is permanent
                        // and its index is 5.
                        byte unitFlags = reader.readByte();
                        boolean hasTarget = (unitFlags & 1) == 1;
                        boolean permanent = (unitFlags & 0x80) >>> 7 == 1;
                        // Six index bits, so indices range 0 to 63.
                        byte index = (byte) ((unitFlags & 0x7e) >>> 1);
                        unitIndices.add(Byte.valueOf(index));
                        if (hasTarget) {
                            // Without the target bit no short is sent and 0 is stored, the same
                            // value encode treats as having no target.
                            unitTargets.add(Short.valueOf(reader.readShort()));
                        } else {
                            unitTargets.add(Short.valueOf((short) 0));
                        }
                        unitX.add(Float.valueOf(reader.readScaled24(scale)));
                        unitY.add(Float.valueOf(reader.readScaled24(scale)));
                        // A lifetime is present only for non-permanent units, as in the bullet
                        // section.
                        if (!permanent) {
                            unitLifetimes.add(Float.valueOf(reader.readScaled24(500000.0F)));
                        } else {
                            unitLifetimes.add(Float.valueOf(Float.NEGATIVE_INFINITY));
                        }
                    }
                }
            }

            // Eight bytes per asteroid: packed type and flag, two coordinates, radius byte.
            if (asteroidCount > 0) {
                asteroidTypes = new byte[asteroidCount];
                asteroidFlags = new boolean[asteroidCount];
                asteroidX = new float[asteroidCount];
                asteroidY = new float[asteroidCount];
                asteroidRadii = new float[asteroidCount];
                for (int i = 0; i < asteroidCount; i++) {
                    byte packed = reader.readByte();
                    // Low seven bits are the type and bit 7 the flag; packed 0x85 gives type 5
                    // with the flag set.
                    asteroidTypes[i] = (byte) (packed & 0x7f);
                    asteroidFlags[i] = (packed & 0x80) >>> 7 != 0;
                    asteroidX[i] = reader.readScaled24(scale);
                    asteroidY[i] = reader.readScaled24(scale);
                    // The radius is one byte spread over 0 to Asteroid.MAX_RADIUS, so it loses
                    // precision.
                    asteroidRadii[i] = reader.readRangeByte(0.0F, Asteroid.MAX_RADIUS);
                }
            }

            // Eight bytes per entry: id, packed level and type, two coordinates.
            if (planetUnitCount > 0) {
                planetUnitIds = new byte[planetUnitCount];
                planetUnitTypes = new byte[planetUnitCount];
                planetUnitLevels = new byte[planetUnitCount];
                planetUnitX = new float[planetUnitCount];
                planetUnitY = new float[planetUnitCount];
                for (int i = 0; i < planetUnitCount; i++) {
                    planetUnitIds[i] = reader.readByte();
                    byte packed = reader.readByte();
                    // Example: packed 0xB5 gives level 1 and type 45, which then becomes 23 here.
                    planetUnitLevels[i] = (byte) (packed & 3);
                    byte[] types = planetUnitTypes;
                    byte type = (byte) ((packed & 0xfc) >>> 2);
                    types[i] = type;
                    // Unknown types fall back to the last valid one
                    if (type < 0 || type >= 24) {
                        types[i] = 23;
                    }
                    planetUnitX[i] = reader.readScaled24(scale);
                    planetUnitY[i] = reader.readScaled24(scale);
                }
            }

            // Thirteen bytes per entry: id and four scaled coordinates.
            if (waypointCount > 0) {
                waypointIds = new byte[waypointCount];
                waypointX1 = new float[waypointCount];
                waypointY1 = new float[waypointCount];
                waypointX2 = new float[waypointCount];
                waypointY2 = new float[waypointCount];
                for (int i = 0; i < waypointCount; i++) {
                    waypointIds[i] = reader.readByte();
                    waypointX1[i] = reader.readScaled24(scale);
                    waypointY1[i] = reader.readScaled24(scale);
                    waypointX2[i] = reader.readScaled24(scale);
                    waypointY2[i] = reader.readScaled24(scale);
                }
            }

            // Copied to a local for the size check, while the loop compares against the field
            // itself; both hold the same value here.
            short extras = extraCount;
            if (extras > 0) {
                extraX = new int[extras];
                extraY = new int[extras];
                extraValues = new byte[extras];
                for (int i = 0; i < extraCount; i++) {
                    // The same 128 offset as the header coordinates, so x and y span 0 to 255.
                    extraX[i] = reader.readByte() + 128;
                    extraY[i] = reader.readByte() + 128;
                    extraValues[i] = reader.readByte();
                }
            }

            // Instructions come last because their length varies by opcode and an unknown opcode
            // ends decoding.
            if (shipCount > 0) {
                instructions = new Instruction[shipCount];
                for (int i = 0; i < shipCount; i++) {
                    byte code = reader.readByte();
                    // Codes outside 0 to 54 map to Opcode.UNKNOWN; the switch then works on the
                    // Opcode id, not the raw byte.
                    byte typeCode = (code >= 0 && code < 55 ? Opcode.BY_ID[code] : Opcode.UNKNOWN).id;
                    // Fallback mode for the case 22 branch, used when its mode byte is out of
                    // range.
                    byte mode = 4;
                    // Each case reads exactly its opcode's payload; a wrong byte count here shifts
                    // every later instruction.
                    switch (typeCode) {
                        // Opcodes without payload turn into ModePacket with a fixed mode number
                        // and read nothing more.
                        case 1:
                            instructions[i] = new ModePacket(11);
                            break;
                        case 2:
                            instructions[i] = new ModePacket(10);
                            break;
                        case 3:
                            instructions[i] = new ModePacket(12);
                            break;
                        // Two bytes follow, passed in stream order.
                        case 4: {
                            byte first = reader.readByte();
                            byte second = reader.readByte();
                            instructions[i] = new BytePairPacket(first, second);
                            break;
                        }
                        case 5:
                            instructions[i] = new ModePacket(0);
                            break;
                        case 6: {
                            byte first = reader.readByte();
                            byte second = reader.readByte();
                            instructions[i] = new DualBytePacket(first, second, 1215);
                            break;
                        }
                        case 7: {
                            byte first = reader.readByte();
                            instructions[i] = new ByteIdPacket(first);
                            break;
                        }
                        case 8: {
                            byte first = reader.readByte();
                            instructions[i] = new ByteIndexPacket(first);
                            break;
                        }
                        case 10:
                            instructions[i] = new ModePacket(5);
                            break;
                        case 11:
                            instructions[i] = new ModePacket(2);
                            break;
                        case 12:
                            instructions[i] = new ModePacket(3);
                            break;
                        case 13:
                            instructions[i] = new ModePacket(1);
                            break;
                        case 14: {
                            short value = reader.readShort();
                            instructions[i] = new ShortIdPacket(value);
                            break;
                        }
                        // Largest fixed payload: an 8-byte long, a byte, an int, a byte and a
                        // 3-byte value, 17 bytes in all.
                        case 17: {
                            long timestamp = reader.readLong();
                            byte first = reader.readByte();
                            int intValue = reader.readInt();
                            byte second = reader.readByte();
                            int packedValue = reader.readUInt24();
                            instructions[i] = new TimestampedPacket(timestamp, first, intValue, second, packedValue, 1215);
                            break;
                        }
                        case 18: {
                            byte first = reader.readByte();
                            boolean flag = reader.readBoolean();
                            instructions[i] = new ByteBoolPacket(first, flag);
                            break;
                        }
                        case 19: {
                            byte first = reader.readByte();
                            instructions[i] = new ByteSlotPacket(first);
                            break;
                        }
                        case 20: {
                            short value = reader.readShort();
                            instructions[i] = new ShortValuePacket(value);
                            break;
                        }
                        case 21:
                            instructions[i] = new ModePacket(13);
                            break;
                        // Mode bytes 0 to 16 are used as is; any other value, such as 20, keeps
                        // the fallback mode 4.
                        case 22: {
                            byte first = reader.readByte();
                            // The count is a signed byte widened to short, so a raw 0xFF becomes
                            // -1.
                            short count = (short) reader.readByte();
                            Instruction[] list = instructions;
                            if (first >= 0 && first < 17) {
                                mode = first;
                            }
                            list[i] = new ModeCountPacket(mode, count);
                            break;
                        }
                        case 23: {
                            byte first = reader.readByte();
                            int intValue = reader.readInt();
                            instructions[i] = new ByteOperandInstruction(first, intValue);
                            break;
                        }
                        case 24: {
                            short value = reader.readShort();
                            instructions[i] = new ShortOperandInstruction(value);
                            break;
                        }
                        case 25: {
                            byte first = reader.readByte();
                            byte second = reader.readByte();
                            instructions[i] = new PairInstruction(first, second);
                            break;
                        }
                        case 26:
                            instructions[i] = new ModePacket(9);
                            break;
                        case 27:
                            instructions[i] = new ModePacket(8);
                            break;
                        case 29:
                            instructions[i] = new ModePacket(4);
                            break;
                        // The two bytes are passed to TypedSlotPacket in reverse of their stream
                        // order.
                        case 31: {
                            byte first = reader.readByte();
                            byte second = reader.readByte();
                            short value = reader.readShort();
                            instructions[i] = new TypedSlotPacket(second, first, value);
                            break;
                        }
                        case 32: {
                            byte first = reader.readByte();
                            instructions[i] = new SelectSlotPacket(first);
                            break;
                        }
                        case 33: {
                            byte first = reader.readByte();
                            byte second = reader.readByte();
                            byte third = reader.readByte();
                            instructions[i] = new TripleBytePacket(first, second, third);
                            break;
                        }
                        case 34: {
                            short value = reader.readShort();
                            instructions[i] = new ShortActionPacket(value);
                            break;
                        }
                        case 35: {
                            int packedValue = reader.readUInt24();
                            byte first = reader.readByte();
                            instructions[i] = new IdCountValuePacket(packedValue, first, 1215);
                            break;
                        }
                        case 36: {
                            byte first = reader.readByte();
                            byte second = reader.readByte();
                            byte third = reader.readByte();
                            int intValue = reader.readInt();
                            instructions[i] = new ItemSlotPacket(first, second, third, intValue);
                            break;
                        }
                        case 37: {
                            byte first = reader.readByte();
                            boolean flag = reader.readBoolean();
                            byte second = reader.readByte();
                            int packedValue = reader.readUInt24();
                            short value = reader.readShort();
                            instructions[i] = new StateFlagPacket(first, flag, second, packedValue, value);
                            break;
                        }
                        // The 16-bit scaled value is shifted by one, so a raw value decoding to
                        // 0.25 gives a factor of 1.25.
                        case 38: {
                            int firstValue = reader.readUInt24();
                            float factor = reader.readScaled16(1.0F) + 1.0F;
                            int secondValue = reader.readUInt24();
                            instructions[i] = new ScaledCountPacket(factor, firstValue, secondValue, 1215);
                            break;
                        }
                        case 39: {
                            int firstValue = reader.readUInt24();
                            int secondValue = reader.readUInt24();
                            instructions[i] = new VarIntPairPacket(firstValue, secondValue);
                            break;
                        }
                        case 40: {
                            byte first = reader.readByte();
                            short value = reader.readShort();
                            instructions[i] = new ByteShortPacket(first, value);
                            break;
                        }
                        case 41:
                            instructions[i] = new ModePacket(6);
                            break;
                        case 42: {
                            short value = reader.readShort();
                            instructions[i] = new PositiveShortInstruction(value);
                            break;
                        }
                        case 43: {
                            byte first = reader.readByte();
                            short value = reader.readShort();
                            int packedValue = reader.readUInt24();
                            instructions[i] = new ItemIndexPacket(first, value, packedValue);
                            break;
                        }
                        case 44:
                            instructions[i] = new ModePacket(7);
                            break;
                        // Read as a signed byte and widened, so values above 127 arrive negative.
                        case 45: {
                            short value = (short) reader.readByte();
                            instructions[i] = new SetIndexPacket(value);
                            break;
                        }
                        case 46: {
                            short value = reader.readShort();
                            instructions[i] = new ShortArgPacket(value);
                            break;
                        }
                        case 47: {
                            byte first = reader.readByte();
                            instructions[i] = new ByteFlagInstruction(first);
                            break;
                        }
                        // The only instruction with positions, decoded against the frame scale,
                        // plus a range byte over 0 to 16.
                        case 48: {
                            byte first = reader.readByte();
                            float x = reader.readScaled24(scale);
                            float y = reader.readScaled24(scale);
                            float range = reader.readRangeByte(0.0F, 16.0F);
                            instructions[i] = new ByteCoordsPacket(first, x, y, range);
                            break;
                        }
                        // Variant codes 0 to 2 index Variant.VALUES; anything else becomes
                        // Variant.DEFAULT.
                        case 49: {
                            byte first = reader.readByte();
                            byte variantCode = reader.readByte();
                            Variant variant = variantCode >= 0 && variantCode < 3 ? Variant.VALUES[variantCode] : Variant.DEFAULT;
                            instructions[i] = new FlaggedPairPacket(first, variant);
                            break;
                        }
                        case 50: {
                            byte first = reader.readByte();
                            instructions[i] = new ByteArgPacket(first);
                            break;
                        }
                        case 51: {
                            float v1 = reader.readScaled24(scale);
                            float v2 = reader.readScaled24(scale);
                            float v3 = reader.readScaled24(scale);
                            float v4 = reader.readScaled24(scale);
                            float v5 = reader.readScaled24(scale);
                            float v6 = reader.readScaled24(scale);
                            float v7 = reader.readScaled24(scale);
                            float v8 = reader.readScaled24(scale);
                            instructions[i] = new OctetFloatPacket(v1, v2, v3, v4, v5, v6, v7, v8);
                            break;
                        }
                        case 52:
                            instructions[i] = new ModePacket(15);
                            break;
                        case 53:
                            instructions[i] = new ModePacket(16);
                            break;
                        // Values outside 0 to 2 are clamped to 2 before the instruction is built.
                        case 54: {
                            Instruction[] list = instructions;
                            byte first = reader.readByte();
                            int limit = GameConstants.LIMIT;
                            if (first < 0 || first >= 3) {
                                first = 2;
                            }
                            list[i] = new ByteRangeInstruction(first);
                            break;
                        }
                        // Opcode ids without a case, such as 0, 9, 15, 16, 28 and 30, also land
                        // here.
                        default:
                            // Unknown instruction: fill the rest with placeholders
                            while (true) {
                                Instruction[] list = instructions;
                                if (i >= list.length) {
                                    break;
                                }
                                list[i] = new ModePacket(18);
                                i++;
                            }
                            break;
                    }
                }
            }
            return true;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Splits the given state into as many update packets as needed; returns null on failure.
    public final ArrayList encode(Flags seq, ArrayList dots, ArrayList blackHoles, Army[] armies,
            ArrayList simpleBullets, ArrayList trackedBullets, ArrayList instructionList, Placeable[] placeables,
            int placeableCount, List controlPoints, float scale, ArrayList orbiters, ArrayList powerUps,
            Wall[] walls, int wallCount, ArrayList gridMarks, ArrayList asteroids, int headerCode, int headerValue,
            int headerCount, int headerFlags, int gameId, short version) {
        // Collects one finished byte array per packet; null is returned instead if any exception
        // occurs.
        ArrayList packets = new ArrayList<>(1);
        try {
            // Starting at -1 makes the startPacket call below pick writer 0 and clears all section
            // counts.
            packetIndex = -1;
            // packetLength holds the bytes already in the current packet, starting with the full
            // header including the reserved count bytes.
            int packetLength = startPacket(seq, version, scale, headerCode, headerValue, headerCount, headerFlags);
            // Only the instruction section sets this; it is declared up front but checked inside
            // that section's loop.
            boolean instructionsFull = false;

            // Every section below follows the same shape: write items while they fit, then close
            // the packet and open a new one if items remain.
            if (placeables != null) {
                int remaining = placeableCount;
                boolean full = false;
                int start = 0;
                do {
                    int index = start;
                    while (index < placeableCount) {
                        // Seven bytes per placeable: the owner id and two 3-byte coordinates.
                        int next = packetLength + 7;
                        // 1436 is the byte limit for one packet in every section; an item that
                        // would pass it goes into the next packet.
                        if (next > 1436) {
                            break;
                        }
                        // The three-bit header slot holds at most 7, so once it is reached the
                        // remaining placeables are not sent at all.
                        if (pathCount >= 7) {
                            Level level = Level.WARNING;
                            String.format("GUM FLs %d/7 GID %d", Integer.valueOf(placeableCount), Integer.valueOf(gameId));
                            full = true;
                            break;
                        }
                        Placeable placeable = placeables[index];
                        writer.writeByte(placeable.owner.id);
                        writer.writeScaled24(placeable.x, scale);
                        writer.writeScaled24(placeable.y, scale);
                        pathCount++;
                        index++;
                        packetLength = next;
                    }
                    if (full) {
                        break;
                    }
                    // Because startPacket zeroes pathCount, it equals the number written into this
                    // packet, which advances start.
                    byte written = pathCount;
                    start += written;
                    remaining -= written;
                    // A new packet opens only when items remain, so the last partly filled packet
                    // stays open for the next sections.
                    if (remaining > 0) {
                        packets.add(finishPacket(version, headerCode));
                        packetLength = startPacket(seq, version, scale, headerCode, headerValue, headerCount, headerFlags);
                    }
                } while (remaining > 0);
            }

            // trackedBullets is used without a null check, so a null list raises an exception and
            // makes encode return null.
            int bulletsLeft = trackedBullets.size();
            boolean bulletsFull = false;
            int bulletStart = 0;
            do {
                // Budgets twelve bytes, the most one entry can take: 8 fixed, 1 heading and 3
                // lifetime.
                for (int index = bulletStart; index < trackedBullets.size() && packetLength + 12 <= 1436; index++) {
                    // The count byte is signed, so 127 is the largest count it can hold.
                    if (sbCount == 127) {
                        Level level = Level.WARNING;
                        String.format("GUM FSBs %d/127 GID %d", Integer.valueOf(trackedBullets.size()),
                                Integer.valueOf(gameId));
                        bulletsFull = true;
                        break;
                    }
                    Bullet bullet = (Bullet) trackedBullets.get(index);
                    // Before version 331 the type is reduced modulo 46, so type 50 goes out as 4.
                    int type = version >= 331 ? bullet.typeId : bullet.typeId % 46;
                    ActionState state = bullet.state;
                    ActionState permanent = ActionState.PERMANENT;
                    // Type in bits 1 to 7 and the permanent flag in bit 0; type 4 with a permanent
                    // state packs to 0x09.
                    byte packed = (byte) ((byte) (type << 1 & 0xfe) | (byte) (0 | (byte) ((state == permanent ? 1 : 0) & 1)));
                    writer.writeByte(packed);
                    writer.writeByte(bullet.ownerId);
                    writer.writeScaled24(bullet.x, scale);
                    writer.writeScaled24(bullet.y, scale);
                    packetLength += 8;
                    // Older versions get no heading byte, so packetLength only grows when it is
                    // written.
                    if (version >= 313) {
                        writer.writeRangeByte(bullet.angle, 0.0F, 6.2831855F);
                        packetLength++;
                    }
                    // Permanent bullets send no lifetime, matching the flag bit read uses to skip
                    // it.
                    if (bullet.state != permanent) {
                        writer.writeScaled24(bullet.getLifetime(), 500000.0F);
                        packetLength += 3;
                    }
                    sbCount++;
                }
                if (bulletsFull) {
                    break;
                }
                byte written = sbCount;
                bulletStart += written;
                bulletsLeft -= written;
                if (bulletsLeft > 0) {
                    packets.add(finishPacket(version, headerCode));
                    packetLength = startPacket(seq, version, scale, headerCode, headerValue, headerCount, headerFlags);
                }
            } while (bulletsLeft > 0);

            // Unlike tracked bullets, this list may be null, which skips the section.
            if (simpleBullets != null) {
                int remaining = simpleBullets.size();
                boolean full = false;
                int start = 0;
                do {
                    int index = start;
                    while (index < simpleBullets.size()) {
                        // Seven bytes per bullet: type byte and two coordinates, no owner.
                        int next = packetLength + 7;
                        if (next > 1436) {
                            break;
                        }
                        if (squadronCount == 127) {
                            Level level = Level.WARNING;
                            String.format("GUM SBs %d/127 GID %d", Integer.valueOf(simpleBullets.size()),
                                    Integer.valueOf(gameId));
                            full = true;
                            break;
                        }
                        Bullet bullet = (Bullet) simpleBullets.get(index);
                        writer.writeByte(version >= 331 ? bullet.typeId : bullet.typeId % 46);
                        writer.writeScaled24(bullet.x, scale);
                        writer.writeScaled24(bullet.y, scale);
                        squadronCount++;
                        index++;
                        packetLength = next;
                    }
                    if (full) {
                        break;
                    }
                    byte written = squadronCount;
                    start += written;
                    remaining -= written;
                    if (remaining > 0) {
                        packets.add(finishPacket(version, headerCode));
                        packetLength = startPacket(seq, version, scale, headerCode, headerValue, headerCount, headerFlags);
                    }
                } while (remaining > 0);
            }

            if (dots != null) {
                int remaining = dots.size();
                boolean full = false;
                int start = 0;
                do {
                    int index = start;
                    while (index < dots.size()) {
                        int next = packetLength + 8;
                        if (next > 1436) {
                            break;
                        }
                        // From version 433 the count is sent minus 128 and read adds 128 back, so
                        // up to 255 fit; older versions store it raw and stop at 127.
                        int limit;
                        if (version >= 433) {
                            limit = 255;
                        } else {
                            limit = 127;
                        }
                        if (dotCount >= limit) {
                            Level level = Level.WARNING;
                            String.format("GUM Dots %d/%d GID %d", Integer.valueOf(dots.size()),
                                    Integer.valueOf(limit), Integer.valueOf(gameId));
                            full = true;
                            break;
                        }
                        // Eight bytes: a short id plus two 3-byte coordinates.
                        Cell cell = (Cell) dots.get(index);
                        writer.writeShort(cell.id);
                        writer.writeScaled24(cell.x, scale);
                        writer.writeScaled24(cell.y, scale);
                        dotCount++;
                        index++;
                        packetLength = next;
                    }
                    if (full) {
                        break;
                    }
                    short written = dotCount;
                    start += written;
                    remaining -= written;
                    if (remaining > 0) {
                        packets.add(finishPacket(version, headerCode));
                        packetLength = startPacket(seq, version, scale, headerCode, headerValue, headerCount, headerFlags);
                    }
                } while (remaining > 0);
            }

            // Orbiters are capped at 15, the most the four-bit slot of pre-433 headers holds, and
            // the cap applies to every version.
            if (orbiters != null) {
                int remaining = orbiters.size();
                boolean full = false;
                int start = 0;
                do {
                    int index = start;
                    while (index < orbiters.size()) {
                        // Eight bytes: type, owner and two coordinates.
                        int next = packetLength + 8;
                        if (next > 1436) {
                            break;
                        }
                        if (baseCount >= 15) {
                            Level level = Level.WARNING;
                            String.format("GUM SOs %d/15 GID %d", Integer.valueOf(orbiters.size()),
                                    Integer.valueOf(gameId));
                            full = true;
                            break;
                        }
                        Orbiter orbiter = (Orbiter) orbiters.get(index);
                        writer.writeByte(orbiter.typeId);
                        writer.writeByte(orbiter.ownerId);
                        writer.writeScaled24(orbiter.x, scale);
                        writer.writeScaled24(orbiter.y, scale);
                        baseCount++;
                        index++;
                        packetLength = next;
                    }
                    if (full) {
                        break;
                    }
                    byte written = baseCount;
                    start += written;
                    remaining -= written;
                    if (remaining > 0) {
                        packets.add(finishPacket(version, headerCode));
                        packetLength = startPacket(seq, version, scale, headerCode, headerValue, headerCount, headerFlags);
                    }
                } while (remaining > 0);
            }

            // Black holes share the 15 cap with orbiters for the same nibble-sized header slot.
            if (blackHoles != null) {
                int remaining = blackHoles.size();
                boolean full = false;
                int start = 0;
                do {
                    int index = start;
                    while (index < blackHoles.size()) {
                        // Nine bytes: packed kind and owner, two 3-byte coordinates and a 2-byte
                        // radius.
                        int next = packetLength + 9;
                        if (next > 1436) {
                            break;
                        }
                        if (beamHeadCount >= 15) {
                            Level level = Level.WARNING;
                            String.format("GUM BHs %d/15 GID %d", Integer.valueOf(blackHoles.size()),
                                    Integer.valueOf(gameId));
                            full = true;
                            break;
                        }
                        BlackHole hole = (BlackHole) blackHoles.get(index);
                        byte kind = hole.kind;
                        // For even versions up to 432, kind 3 is sent as 1.
                        if (version % 2 == 0 && version <= 432 && kind == 3) {
                            kind = 1;
                        }
                        // Kind in the low two bits and owner in the upper six: owner 5 with kind 2
                        // packs to 0x16.
                        byte packed = (byte) ((byte) (0 | (byte) (kind & 3)) | (byte) (hole.ownerId << 2 & 0xfc));
                        writer.writeByte(packed);
                        // From version 1193 y is written before x, the order read expects.
                        if (version >= 1193) {
                            writer.writeScaled24(hole.y, scale);
                            writer.writeScaled24(hole.x, scale);
                        } else {
                            writer.writeScaled24(hole.x, scale);
                            writer.writeScaled24(hole.y, scale);
                        }
                        writer.writeScaled16(hole.radius, 62.6F);
                        beamHeadCount++;
                        index++;
                        packetLength = next;
                    }
                    if (full) {
                        break;
                    }
                    byte written = beamHeadCount;
                    start += written;
                    remaining -= written;
                    if (remaining > 0) {
                        packets.add(finishPacket(version, headerCode));
                        packetLength = startPacket(seq, version, scale, headerCode, headerValue, headerCount, headerFlags);
                    }
                } while (remaining > 0);
            }

            // Control points are capped at 7 to fit the three-bit slot next to baseCount.
            if (controlPoints != null) {
                int remaining = controlPoints.size();
                boolean full = false;
                int start = 0;
                do {
                    int index = start;
                    while (index < controlPoints.size()) {
                        // Eleven bytes: owner, three 3-byte values and a progress byte.
                        int next = packetLength + 11;
                        if (next > 1436) {
                            break;
                        }
                        if (cruiserCount >= 7) {
                            Level level = Level.WARNING;
                            String.format("GUM CPs %d/7 GID %d", Integer.valueOf(controlPoints.size()),
                                    Integer.valueOf(gameId));
                            full = true;
                            break;
                        }
                        ControlPoint point = (ControlPoint) controlPoints.get(index);
                        Team owner = point.owner;
                        // A point with no owner is sent with owner byte -1.
                        writer.writeByte(owner == null ? -1 : owner.id);
                        writer.writeScaled24(point.x, scale);
                        writer.writeScaled24(point.y, scale);
                        writer.writeScaled24(point.radius, scale);
                        writer.writeRangeByte(point.progress, 0.0F, 1.0F);
                        cruiserCount++;
                        index++;
                        packetLength = next;
                    }
                    if (full) {
                        break;
                    }
                    byte written = cruiserCount;
                    start += written;
                    remaining -= written;
                    if (remaining > 0) {
                        packets.add(finishPacket(version, headerCode));
                        packetLength = startPacket(seq, version, scale, headerCode, headerValue, headerCount, headerFlags);
                    }
                } while (remaining > 0);
            }

            // Unlike the fixed-size sections, an army's size depends on its unit count, so fit is
            // judged per army before anything is written.
            if (armies != null) {
                int remaining = armies.length;
                int maxUnits;
                // From version 1033 at most 64 units are sent per army, earlier at most 31,
                // matching the width of the count field below.
                if (version >= 1033) {
                    maxUnits = 64;
                } else {
                    maxUnits = 31;
                }
                boolean full = false;
                int index = 0;
                while (true) {
                    int start = index;
                    while (index < armies.length) {
                        Army army = armies[index];
                        // Empty armies are skipped unless they must be kept
                        if (army.units.size() == 0 && !army.keepWhenEmpty) {
                            // Skipped armies count as handled: start moves past them so the index
                            // math after the loop stays right.
                            remaining--;
                            start++;
                            index++;
                            continue;
                        }
                        // The header estimate is 3 bytes from version 1125 and 4 before, since
                        // older versions write the owner as a separate byte.
                        int headerSize = version >= 1125 ? 3 : 4;
                        ArrayList units = army.units;
                        // Multiplies by 12, the most a unit can take: 1 flag byte, 2 target, 6
                        // position, 3 lifetime.
                        if (units.size() * 12 + headerSize + packetLength > 1436) {
                            break;
                        }
                        // Caps the army count at 32 from version 433, where it has a whole byte,
                        // and 31 before, where it shares the byte with pathCount.
                        int maxArmies = version >= 433 ? 32 : 31;
                        if (fleetCount >= maxArmies) {
                            full = true;
                            break;
                        }
                        // Three header layouts by version: owner and state packed together, owner
                        // separate, or owner separate with size and state bits.
                        byte header;
                        if (version >= 1125) {
                            byte ownerBits;
                            int stateBit;
                            if (version >= 1197) {
                                // From version 1197, owner in bits 1 to 7 and the state flag in
                                // bit 0, the layout read decodes; owner 5 with a state gives 0x0B.
                                ownerBits = (byte) ((byte) (army.ownerId << 1 & 0xfe) | 0);
                                stateBit = (army.state != 0 ? 1 : 0) & 1;
                            } else {
                                // Versions 1125 to 1196 put the owner in the low seven bits and
                                // the state flag in bit 7.
                                ownerBits = (byte) ((byte) (army.ownerId & 0x7f) | 0);
                                stateBit = (army.state != 0 ? 1 : 0) << 7 & 0x80;
                            }
                            header = (byte) (ownerBits | (byte) stateBit);
                        } else {
                            // Before version 1125 the owner gets a byte of its own, counted here
                            // because the estimate above assumed four header bytes.
                            writer.writeByte(army.ownerId);
                            packetLength++;
                            // The low six bits take the army size rounded up, and the top bits
                            // take either a state flag (from 425) or the low two state bits.
                            header = (byte) ((byte) ((byte) ((int) Math.ceil(army.size) & 0x3f) | 0)
                                    | (byte) (version >= 425 ? (army.state != 0 ? 1 : 0) << 7 & 0x80
                                    : army.state << 6 & 0xc0));
                        }
                        writer.writeByte(header);
                        packetLength++;
                        // From version 425 a nonzero state follows as a whole byte; read checks
                        // the header flag to know whether to expect it.
                        if (version >= 425) {
                            byte state = army.state;
                            if (state != 0) {
                                writer.writeByte(state);
                                packetLength++;
                            }
                        }
                        // From 1033 the unit count, capped at maxUnits, is sent minus 128, so 40 units become -88.
                        // Versions 387 to 1032 pack min(count, 31) into 5 bits with min(rank, 7)
                        // above it.
                        if (version >= 1033) {
                            writer.writeByte(Math.min(units.size(), maxUnits) - 128);
                        } else if (version >= 387) {
                            byte countBits = (byte) ((byte) ((byte) (Math.min(units.size(), 31) & 0x1f) | 0)
                                    | (byte) (Math.min(army.rank, 7) << 5 & 0xe0));
                            writer.writeByte(countBits);
                        } else {
                            writer.writeByte(units.size());
                        }
                        packetLength++;
                        // Units are counted as they go so no more than maxUnits are written,
                        // keeping the body in step with the capped count.
                        Iterator iterator = units.iterator();
                        int unitsWritten = 0;
                        while (iterator.hasNext()) {
                            Unit unit = (Unit) iterator.next();
                            if (++unitsWritten > maxUnits) {
                                break;
                            }
                            // Bit 0 says whether a target short follows; a target id of 0 is
                            // treated as no target.
                            byte targetBit = (byte) ((byte) ((unit.getTargetId() != 0 ? 1 : 0) & 1) | 0);
                            byte flagBits;
                            int indexBits;
                            // From 1197: permanent in bit 7, index in bits 1 to 6, target in bit
                            // 0; index 5, permanent, with target gives 0x8B, while the older
                            // layout gives 0x17.
                            if (version >= 1197) {
                                flagBits = (byte) ((byte) ((unit.isPermanent() ? 1 : 0) << 7 & 0x80) | targetBit);
                                indexBits = unit.getIndex() << 1 & 0x7e;
                            } else {
                                flagBits = (byte) ((byte) ((unit.isPermanent() ? 1 : 0) << 1 & 2) | targetBit);
                                indexBits = unit.getIndex() << 2 & 0xfc;
                            }
                            byte unitHeader = (byte) (flagBits | (byte) indexBits);
                            writer.writeByte(unitHeader);
                            packetLength++;
                            // The target short is written only when the flag bit says so, in the
                            // same condition order.
                            if (unit.getTargetId() != 0) {
                                writer.writeShort(unit.getTargetId());
                                packetLength += 2;
                            }
                            writer.writeScaled24(unit.getX(), scale);
                            writer.writeScaled24(unit.getY(), scale);
                            packetLength = packetLength + 3 + 3;
                            // Lifetime bytes follow only for non-permanent units, mirroring read.
                            if (!unit.isPermanent()) {
                                writer.writeScaled24(unit.getLifetime(), 500000.0F);
                                packetLength += 3;
                            }
                        }
                        fleetCount++;
                        index++;
                    }
                    if (full) {
                        break;
                    }
                    // fleetCount counts only armies written to this packet, so start plus it
                    // points at the first army not yet sent.
                    byte written = fleetCount;
                    index = start + written;
                    remaining -= written;
                    if (remaining > 0) {
                        packets.add(finishPacket(version, headerCode));
                        packetLength = startPacket(seq, version, scale, headerCode, headerValue, headerCount, headerFlags);
                    }
                    // Ends the loop once every army is written or skipped; a break from full has
                    // already left it.
                    if (remaining <= 0) {
                        break;
                    }
                }
            }

            // Asteroids are capped at 96 per run, after which the rest are not sent.
            if (asteroids != null) {
                int remaining = asteroids.size();
                boolean full = false;
                int start = 0;
                do {
                    int index = start;
                    while (index < asteroids.size()) {
                        // Eight bytes: packed type and hit flag, two coordinates and a radius
                        // byte.
                        int next = packetLength + 8;
                        if (next > 1436) {
                            break;
                        }
                        if (asteroidCount >= 96) {
                            Level level = Level.WARNING;
                            String.format("GUM ASTEROIDs %d/96 GID %d", Integer.valueOf(asteroids.size()),
                                    Integer.valueOf(gameId));
                            full = true;
                            break;
                        }
                        Asteroid asteroid = (Asteroid) asteroids.get(index);
                        // Type in the low seven bits and bit 7 set when hitCount is positive; type
                        // 5 with hits packs to 0x85.
                        byte packed = (byte) ((byte) ((byte) (asteroid.typeId & 0x7f) | 0)
                                | (byte) ((asteroid.hitCount > 0 ? 1 : 0) << 7 & 0x80));
                        writer.writeByte(packed);
                        // A hidden asteroid is sent with x 0 while its y and radius are sent as
                        // they are.
                        writer.writeScaled24(asteroid.isHidden() ? 0.0F : asteroid.x, scale);
                        writer.writeScaled24(asteroid.y, scale);
                        writer.writeRangeByte(asteroid.radius, 0.0F, Asteroid.MAX_RADIUS);
                        asteroidCount++;
                        index++;
                        packetLength = next;
                    }
                    if (full) {
                        break;
                    }
                    byte written = asteroidCount;
                    start += written;
                    remaining -= written;
                    if (remaining > 0) {
                        packets.add(finishPacket(version, headerCode));
                        packetLength = startPacket(seq, version, scale, headerCode, headerValue, headerCount, headerFlags);
                    }
                } while (remaining > 0);
            }

            // Power-ups are capped at 31, the most the five-bit header slot holds.
            if (powerUps != null) {
                int remaining = powerUps.size();
                boolean full = false;
                int start = 0;
                do {
                    int index = start;
                    while (index < powerUps.size()) {
                        // Eight bytes: id, packed level and type, two coordinates.
                        int next = packetLength + 8;
                        if (next > 1436) {
                            break;
                        }
                        if (planetUnitCount >= 31) {
                            Level level = Level.WARNING;
                            String.format("GUM PUs %d/31 GID %d", Integer.valueOf(powerUps.size()),
                                    Integer.valueOf(gameId));
                            full = true;
                            break;
                        }
                        PowerUp powerUp = (PowerUp) powerUps.get(index);
                        writer.writeByte(powerUp.id);
                        // Level code in the low two bits and type code in the upper six; level 1
                        // and type 45 pack to 0xB5.
                        byte packed = (byte) ((byte) ((byte) (powerUp.level.getCode() & 3) | 0)
                                | (byte) (powerUp.type.getCode() << 2 & 0xfc));
                        writer.writeByte(packed);
                        writer.writeScaled24(powerUp.x, scale);
                        writer.writeScaled24(powerUp.y, scale);
                        planetUnitCount++;
                        index++;
                        packetLength = next;
                    }
                    if (full) {
                        break;
                    }
                    byte written = planetUnitCount;
                    start += written;
                    remaining -= written;
                    if (remaining > 0) {
                        packets.add(finishPacket(version, headerCode));
                        packetLength = startPacket(seq, version, scale, headerCode, headerValue, headerCount, headerFlags);
                    }
                } while (remaining > 0);
            }

            // Walls are capped at 7 for the three-bit slot next to the power-up count.
            if (walls != null) {
                int remaining = wallCount;
                int start = 0;
                boolean full = false;
                do {
                    int index = start;
                    while (index < wallCount) {
                        // Thirteen bytes: id and four 3-byte coordinates.
                        int next = packetLength + 13;
                        if (next > 1436) {
                            break;
                        }
                        if (waypointCount >= 7) {
                            Level level = Level.WARNING;
                            String.format("GUM Ws %d/7 GID %d", Integer.valueOf(wallCount), Integer.valueOf(gameId));
                            full = true;
                            break;
                        }
                        Wall wall = walls[index];
                        writer.writeByte(wall.id);
                        writer.writeScaled24(wall.x1, scale);
                        writer.writeScaled24(wall.y1, scale);
                        writer.writeScaled24(wall.x2, scale);
                        writer.writeScaled24(wall.y2, scale);
                        waypointCount++;
                        index++;
                        packetLength = next;
                    }
                    if (full) {
                        break;
                    }
                    byte written = waypointCount;
                    start += written;
                    remaining -= written;
                    if (remaining > 0) {
                        packets.add(finishPacket(version, headerCode));
                        packetLength = startPacket(seq, version, scale, headerCode, headerValue, headerCount, headerFlags);
                    }
                } while (remaining > 0);
            }

            // Grid marks are walked with one iterator across packets, so no index bookkeeping is
            // needed.
            if (gridMarks != null && gridMarks.size() > 0) {
                Iterator iterator = gridMarks.iterator();
                boolean full = false;
                while (iterator.hasNext()) {
                    while (iterator.hasNext()) {
                        // Each GridMark.writeTo call is counted as three bytes, the size read
                        // expects per record.
                        int next = packetLength + 3;
                        if (next > 1436) {
                            break;
                        }
                        // Sent as count minus 128, so 255 is the largest count that fits a signed
                        // byte.
                        if (extraCount >= 255) {
                            full = true;
                            break;
                        }
                        ((GridMark) iterator.next()).writeTo(writer);
                        extraCount++;
                        packetLength = next;
                    }
                    if (full) {
                        break;
                    }
                    // Opens a new packet only while marks remain, leaving the final one open for
                    // the instructions.
                    if (iterator.hasNext()) {
                        packets.add(finishPacket(version, headerCode));
                        packetLength = startPacket(seq, version, scale, headerCode, headerValue, headerCount, headerFlags);
                    }
                }
            }

            // Instructions come last and vary in size, so each is measured by its own size field.
            if (instructionList != null) {
                int remaining = instructionList.size();
                int index = 0;
                do {
                    int start = index;
                    for (; index < instructionList.size(); index++) {
                        Instruction instruction = (Instruction) instructionList.get(index);
                        // Older clients do not understand this instruction type
                        if (instruction.type == Opcode.MODERN_ONLY && version < 337) {
                            // Skipped instructions move start and remaining so index = start +
                            // written stays correct after the pass.
                            start++;
                            remaining--;
                        } else {
                            // If an instruction does not fit, the pass ends and the same
                            // instruction leads the next packet.
                            if (instruction.size + packetLength > 1436) {
                                break;
                            }
                            // Up to 31 instructions fit the five-bit slot from version 433, but
                            // only 15 in the older four-bit nibble.
                            int limit = version >= 433 ? 31 : 15;
                            if (shipCount >= limit) {
                                instructionsFull = true;
                                break;
                            }
                            // Each instruction serializes itself for the target version; its size
                            // field must match the bytes it writes or the budget drifts.
                            instruction.write(writer, scale, version);
                            packetLength += instruction.size;
                            shipCount++;
                        }
                    }
                    if (instructionsFull) {
                        break;
                    }
                    // As with armies, written is the count in this packet and the next pass
                    // resumes right after the last one written.
                    byte written = shipCount;
                    index = start + written;
                    remaining -= written;
                    if (remaining > 0) {
                        packets.add(finishPacket(version, headerCode));
                        packetLength = startPacket(seq, version, scale, headerCode, headerValue, headerCount, headerFlags);
                    }
                } while (remaining > 0);
            }

            // Closes the last open packet only if it holds at least one item, so a run with
            // nothing to send returns an empty list.
            if (fleetCount > 0 || dotCount > 0 || shipCount > 0 || beamHeadCount > 0 || squadronCount > 0
                    || pathCount > 0 || sbCount > 0 || baseCount > 0 || cruiserCount > 0 || planetUnitCount > 0
                    || waypointCount > 0 || extraCount > 0 || asteroidCount > 0) {
                packets.add(finishPacket(version, headerCode));
            }
            return packets;
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.toString();
            return null;
        }
    }

    // Fills the per-section counts into the header of the current packet.
    public final byte[] finishPacket(int version, int headerCode) {
        // The counts are written into the reserved bytes of the returned array after all sections
        // have been written.
        byte[] bytes = writer.getBytes();
        // The offset equals the header length startPacket wrote before its padding: 12 from 1125,
        // 11 for 1033 to 1124, 10 for 1024 to 1032, 9 for 797 to 1023, 5 below.
        int offset;
        if (version >= 1125) {
            offset = 12;
        } else if (version > 1032) {
            offset = 11;
        } else if (version > 1023) {
            offset = 10;
        } else if (version >= 797) {
            offset = 9;
        } else {
            offset = 5;
        }
        // From 433 fleetCount takes a whole byte and shipCount moves into the next one; earlier
        // fleetCount keeps five bits and shares its byte with pathCount.
        if (version >= 433) {
            int next = offset + 1;
            bytes[offset] = fleetCount;
            bytes[next] = 0;
            bytes[next] = (byte) ((byte) (shipCount & 0x1f) | 0);
            offset = next;
        } else {
            bytes[offset] = 0;
            bytes[offset] = (byte) ((byte) (fleetCount & 0x1f) | 0);
        }
        // pathCount goes into the top three bits of whichever byte the branch above left at
        // offset.
        bytes[offset] |= (byte) (pathCount << 5 & 0xe0);
        offset++;
        bytes[offset] = sbCount;
        offset++;
        // The 128 offset applies only from version 433, matching the 255 cap encode uses there.
        bytes[offset] = (byte) (dotCount + (version >= 433 ? -128 : 0));
        offset++;
        // Before 433, shipCount shares this byte with beamHeadCount, four bits each, which is why
        // both are capped at 15.
        if (version >= 433) {
            bytes[offset] = beamHeadCount;
        } else {
            bytes[offset] = 0;
            bytes[offset] = (byte) ((byte) (shipCount & 0xf) | 0);
            bytes[offset] = (byte) (bytes[offset] | (byte) (beamHeadCount << 4 & 0xf0));
        }
        offset++;
        bytes[offset] = squadronCount;
        offset++;
        bytes[offset] = 0;
        // From 433 five bits for baseCount and three for cruiserCount; earlier four and four.
        if (version >= 433) {
            byte lowBits = bytes[offset] = (byte) ((byte) (baseCount & 0x1f) | 0);
            bytes[offset] = (byte) (lowBits | (byte) (cruiserCount << 5 & 0xe0));
        } else {
            byte lowBits = bytes[offset] = (byte) ((byte) (baseCount & 0xf) | 0);
            bytes[offset] = (byte) (lowBits | (byte) (cruiserCount << 4 & 0xf0));
        }
        offset++;
        bytes[offset] = 0;
        // Five bits of power-up count and three of wall count in every version.
        byte unitBits = bytes[offset] = (byte) ((byte) (planetUnitCount & 0x1f) | 0);
        bytes[offset] = (byte) (unitBits | (byte) (waypointCount << 5 & 0xe0));
        offset++;
        // The grid-mark count exists only from version 331, with the same 128 offset read removes.
        if (version >= 331) {
            bytes[offset] = (byte) (extraCount - 128);
            offset++;
        }
        // The asteroid count exists only from version 551.
        if (version >= 551) {
            bytes[offset] = asteroidCount;
            offset++;
        }
        // Versions 777 to 796 carry headerCode in the last reserved byte instead of the early
        // header.
        if (version >= 777 && version < 797) {
            bytes[offset] = (byte) headerCode;
        }
        return bytes;
    }

    // Starts the next packet buffer, writes its header and returns the header length.
    public final int startPacket(Flags seq, short version, float scale, int headerCode, int headerValue,
            int headerCount, int headerFlags) throws IOException {
        // The pool is created on first use and kept across encode calls so writers are reused.
        if (packetWriters == null) {
            packetWriters = new ArrayList<>(1);
        }
        // Advancing packetIndex here is what moves encode to the next packet; finishPacket never
        // changes it.
        int index = ++packetIndex;
        int count = packetWriters.size();
        int padding = 10;
        // A new writer is added only when the pool has none at this index, and an eleventh packet
        // throws.
        if (index >= count) {
            if (packetWriters.size() >= 10) {
                throw new RuntimeException("Too many GU packets.");
            }
            packetWriters.add(new PacketWriter());
        }
        PacketWriter packetWriter = (PacketWriter) packetWriters.get(packetIndex);
        // Switching writer must come before the resets below, because all later writes go to this
        // field.
        writer = packetWriter;
        // Each section count is zeroed so it counts only the current packet; encode's index math
        // and finishPacket depend on that.
        fleetCount = 0;
        pathCount = 0;
        squadronCount = 0;
        sbCount = 0;
        shipCount = 0;
        beamHeadCount = 0;
        dotCount = 0;
        baseCount = 0;
        cruiserCount = 0;
        planetUnitCount = 0;
        waypointCount = 0;
        extraCount = 0;
        asteroidCount = 0;
        // Reset clears the reused writer so leftover bytes from an earlier packet don't stay in
        // it.
        packetWriter.reset();
        packetWriter.writeByte(22);
        int headerSize;
        // Only versions above 1023 get the tier byte, which is why their offsets in finishPacket
        // are one larger.
        if (version > 1023) {
            writer.writeByte(seq.tier);
            headerSize = 2;
        } else {
            headerSize = 1;
        }
        // The sequence is incremented before it is written, once per packet, so packets from one
        // encode call carry increasing numbers.
        writer.writeByte(++seq.sequence);
        writer.writeScaled24(scale, GameWorld.LARGE_SIZE);
        // Counts opcode, the optional tier, sequence and the 3-byte scale: 5 or 6 bytes.
        int length = headerSize + 1 + 3;
        // From 797 the header adds headerCode and a 3-byte headerValue, four more bytes.
        if (version >= 797) {
            writer.writeByte(headerCode);
            length++;
            writer.writeUInt24(headerValue);
            length += 3;
        }
        // headerCount is capped at 255 before the 128 offset so it fits a signed byte.
        if (version >= 1033) {
            writer.writeByte(Math.min(headerCount, 255) - 128);
            length++;
        }
        if (version >= 1125) {
            writer.writeByte(headerFlags - 128);
            length++;
        }
        // Room for the section counts filled in by finishPacket
        if (version < 797) {
            // Padding equals the count bytes finishPacket fills: 10 by default, 11 for 777 to 796,
            // 9 for 433 to 550, 8 for 331 to 432, 7 below 331.
            if (version >= 777) {
                padding = 11;
            } else if (version < 551) {
                if (version >= 433) {
                    padding = 9;
                } else if (version >= 331) {
                    padding = 8;
                } else {
                    padding = 7;
                }
            }
        }
        for (int i = 0; i < padding; i++) {
            writer.writeByte(0);
        }
        // Returns the full header size, so encode's first budget check already includes the
        // reserved count bytes.
        return length + padding;
    }

    /**
     * T is inferred as an unchecked type at the call site and the cast is erased at run time, so
     * any throwable, checked or not, leaves without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

}
