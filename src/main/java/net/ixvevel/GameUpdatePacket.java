/*
 * Turns world entity lists into one or more game-update byte chunks (encode) and reads one chunk
 * back into the public arrays and lists (decode). For each chunk, startChunk writes a header and
 * reserves zero bytes for the per-type counts. Encode then appends records type by type, and
 * finishChunk patches the counts into the reserved bytes when the chunk is closed. The count
 * fields, bufferIndex and currentBuffer are mutable state shared by these three methods, so one
 * instance cannot run two encodes at once. The wire layout and count caps change with the protocol
 * version, and decode reads the sections in the same order encode writes them.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.action.*;
import app.game.Attachment;
import app.game.BlackHole;
import app.game.Cell;
import app.game.GameLoop;
import app.game.GridCell;
import app.game.LatencyLevel;
import app.game.Living;
import app.game.Missile;
import app.game.Ornament;
import app.game.ParticleType2;
import game.Player;
import app.game.PlayerCell;
import app.game.PlayerCell2;
import app.game.PowerUpCarrier;
import app.game.Segment;
import app.game.Virus;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import logging.Logger;

/**
 * The byte and short count fields have two roles: decode fills them from the received counts, and
 * encode uses them as running counters for the chunk being built, which startChunk resets.
 */
public class GameUpdatePacket extends Packet {

    /**
     * Static, so the decode of every instance passes the byte after the opcode to this one object,
     * and isArena depends on what earlier decodes fed it.
     */
    public final static ValueDeduplicator header = new ValueDeduplicator();
    /**
     * Number of player records; encode increments it once per player written, not once per cell.
     */
    public byte cellCount;
    public byte[] cellIds;
    public byte[] cellSpawnFlags;
    public byte[] cellDeadTimers;
    /**
     * Per player record, how many entries it added to the flattened segment lists. A record's
     * entries start at the sum of the counts before it, so counts {2, 3} place record 1 at list
     * indices 2 to 4.
     */
    public byte[] cellSegmentCounts;
    /**
     * These lists are flattened over all player records and cleared on every decode, unlike the
     * arrays, which are replaced only when their count is above zero.
     */
    public List<Byte> segmentTypes = new ArrayList<>();
    public List<Short> segmentValues = new ArrayList<>();
    public List<Float> segmentXs = new ArrayList<>();
    public List<Float> segmentYs = new ArrayList<>();
    public List<Float> segmentAngles = new ArrayList<>();
    /**
     * Set from bit 7 of each asteroid's flag byte, which encode sets when the asteroid's ticks
     * value is above zero.
     */
    public boolean[] asteroidHasVelocity;
    public byte[] cellTypes;
    public float[] cellXs;
    public float[] cellYs;
    public float[] cellValues;
    public float[] cellAngles;
    public byte blackHoleCount;
    public byte[] blackHoleTypes;
    public byte[] blackHoleSizes;
    public byte fragmentCount;
    public float[] blackHoleXs;
    public float[] blackHoleYs;
    public float[] blackHoleRadii;
    public byte checkpointCount;
    public byte[] checkpointTypes;
    public float[] checkpointRadii;
    public float[] checkpointXs;
    public float[] checkpointYs;
    public float[] checkpointRatios;
    public byte[] fragmentShapes;
    public float[] fragmentXs;
    public float[] fragmentYs;
    public byte[] wallIds;
    public float[] wallX1s;
    public float[] wallY1s;
    public float[] wallX2s;
    public float[] wallY2s;
    public byte pelletCount;
    public float[] pelletXs;
    public float[] pelletYs;
    public byte[] pelletIds;
    public byte[] asteroidTypes;
    public int[] decorationXs;
    public int[] decorationYs;
    public byte[] decorationFlags;
    /**
     * A short because from protocol 433 up to 255 dots fit one chunk, beyond the signed byte
     * range.
     */
    public short dotCount;
    public float[] dotXs;
    public float[] dotYs;
    public short[] dotIds;
    public byte specialObjectCount;
    public float[] specialObjectXs;
    public float[] specialObjectYs;
    public byte[] specialObjectIds;
    public byte[] specialObjectTypes;
    /**
     * Upper bound for every 24-bit coordinate that decode reads, so it must be read before any
     * entity section.
     */
    public float mapScale;
    public byte mode;
    public int tickNumber;
    /**
     * Decoded as the signed byte plus 128, giving 0 to 255.
     */
    public int playerIndex;
    public boolean isArena = false;
    public byte ballCount;
    public byte[] ballTypes;
    public byte[] ballIds;
    public float[] ballXs;
    public float[] ballYs;
    public float[] ballAngles;
    public float[] ballRadii;
    public byte powerUpCount;
    public byte[] powerUpKinds;
    public byte[] powerUpTypes;
    public byte[] powerUpStates;
    public float[] powerUpXs;
    public float[] powerUpYs;
    public byte asteroidCount;
    public float[] asteroidXs;
    public float[] asteroidYs;
    public float[] asteroidAngles;
    public byte wallCount;
    public byte eventCount;
    /**
     * Filled by decode only when eventCount is above zero; unknown opcodes leave Unknown
     * placeholders.
     */
    public app.action.Packet[] events;
    /**
     * Holds ten writers made by the constructor. Each chunk of one encode call takes the next
     * writer, so an eleventh chunk makes startChunk's get throw, and encode then returns null.
     */
    public List<PacketWriter> bufferPool;
    /**
     * A short because the cap of 255 decorations exceeds the signed byte range.
     */
    public short decorationCount;
    /**
     * Pool index of the current chunk's writer; encode sets it to -1 so that the pre-increment in
     * startChunk picks writer 0.
     */
    private int bufferIndex;
    /**
     * The writer that startChunk, the encode loops and finishChunk all work on for the open chunk.
     */
    private PacketWriter currentBuffer;

    /**
     * Prepares the ten-writer pool that bounds how many chunks one encode call can produce.
     */
    public GameUpdatePacket() {
        super(PacketType.GAME_UPDATE);
        fragmentCount = 0;
        checkpointCount = 0;
        eventCount = 0;
        dotCount = 0;
        decorationCount = 0;
        mode = -1;
        tickNumber = 0;
        playerIndex = 0;
        asteroidCount = 0;
        specialObjectCount = 0;
        blackHoleCount = 0;
        pelletCount = 0;
        cellCount = 0;
        powerUpCount = 0;
        wallCount = 0;
        ballCount = 0;
        bufferPool = new ArrayList<>(10);
        bufferIndex = 0;

        for (int i = 0; i < 10; i++) {
            bufferPool.add(new PacketWriter());
        }
    }

    /**
     * Closes the current chunk. It takes the writer's bytes, overwrites the reserved zero bytes
     * from startChunk with the counts gathered since then, and returns the array. The fflag
     * argument is only stored for protocols 777 to 796; encode passes playStyle there.
     */
    private byte[] finishChunk(int protocolVersion, int fflag) {
        byte[] bytes = currentBuffer.toBytes();
        int pos = 0;

        // pos is the offset of the first reserved byte. It equals the count startChunk has reached
        // before its reserved loop: 11 above 1032, 10 for 1024 to 1032, 9 for 797 to 1023 and 5
        // below 797. For example, protocol 900 gives 1 + 4 + 1 + 3 = 9.
        if (protocolVersion > 1032)
            pos = 11;
        else if (protocolVersion > 1023)
            pos = 10;
        else if (protocolVersion >= 797)
            pos = 9;
        else
            pos = 5;

        // From 433 the player count gets a whole byte, and events share the next byte with
        // fragments, five bits to three. Before 433 the player count takes the five low bits
        // beside fragments, and events move to the black-hole byte.
        if (protocolVersion >= 433) {
            bytes[pos++] = cellCount;
            bytes[pos] = 0;
            // Example: 9 events and 2 fragments give 9 | (2 << 5) = 0x49; the masks are why encode
            // caps fragments at 7.
            bytes[pos] |= (byte) (eventCount << 0 & 31);
            bytes[pos++] |= (byte) (fragmentCount << 5 & 224);
        } else {
            bytes[pos] = 0;
            bytes[pos] |= (byte) (cellCount << 0 & 31);
            bytes[pos++] |= (byte) (fragmentCount << 5 & 224);
        }

        bytes[pos++] = ballCount;
        // From 433 the dot count is sent offset by 0x80 so that 0 to 255 fit one byte, and decode
        // adds 128 back. Example: 200 dots give (byte) 328 = 72, and 72 + 128 = 200. Before 433
        // the raw count is written, hence encode's cap of 127 there.
        bytes[pos++] = (byte) (this.dotCount + (short) (protocolVersion >= 433 ? 0x80 : 0));

        if (protocolVersion >= 433) {
            bytes[pos++] = blackHoleCount;
        } else {
            // Before 433 events take the low four bits and black holes the high four, so each is
            // capped at 15.
            bytes[pos] = 0;
            bytes[pos] |= (byte) (eventCount << 0 & 15);
            bytes[pos++] |= (byte) (blackHoleCount << 4 & 240);
        }

        bytes[pos++] = pelletCount;
        bytes[pos] = 0;

        // Special objects get five bits from 433 and four before, and checkpoints get three and
        // four bits; encode's caps of 15 and 7 fit both layouts.
        if (protocolVersion >= 433) {
            bytes[pos] |= (byte) (specialObjectCount << 0 & 31);
            bytes[pos++] |= (byte) (checkpointCount << 5 & 224);
        } else {
            bytes[pos] |= (byte) (specialObjectCount << 0 & 15);
            bytes[pos++] |= (byte) (checkpointCount << 4 & 240);
        }

        // Five bits for power-ups and three for walls in every version, matching encode's caps of
        // 31 and 7.
        bytes[pos] = 0;
        bytes[pos] |= (byte) (powerUpCount << 0 & 31);
        bytes[pos++] |= (byte) (wallCount << 5 & 224);

        // Sent as count minus 128 and decoded by adding 128, so 255 decorations travel as 127 and
        // none as -128.
        if (protocolVersion >= 331)
            bytes[pos++] = (byte) (decorationCount - 128);

        // The asteroid count byte exists only from 551, matching the extra reserved byte
        // startChunk counts there.
        if (protocolVersion >= 551)
            bytes[pos++] = asteroidCount;

        // The fflag byte is the last of the eleven reserved bytes for 777 to 796, so pos is not
        // advanced.
        if (protocolVersion >= 777 && protocolVersion < 797)
            bytes[pos] = (byte) fflag;

        return bytes;
    }

    /**
     * Takes the next pool writer, zeroes every count, writes the chunk header and a block of zero
     * bytes for finishChunk to fill. It returns the number of bytes counted so far, and encode
     * starts its budget from that number. The first step of the counter adds one more byte than
     * this method writes.
     */
    private int startChunk(ValueDeduplicator mapHeader, short protocolVersion, float mapSize, int playStyle, int totalTeams, int isTeams) throws IOException {
        // The pre-increment needs bufferIndex at -1 before the first call of an encode. With ten
        // pooled writers, an eleventh call throws IndexOutOfBoundsException.
        currentBuffer = this.bufferPool.get(++this.bufferIndex);
        int written = 0;
        // The counts restart at zero so that each chunk's header describes only its own records;
        // encode's loops rely on this when they advance index by a count.
        cellCount = 0;
        this.fragmentCount = (byte) 0;
        this.pelletCount = (byte) 0;
        this.ballCount = (byte) 0;
        eventCount = 0;
        this.blackHoleCount = (byte) 0;
        this.dotCount = 0;
        this.specialObjectCount = (byte) 0;
        this.checkpointCount = (byte) 0;
        this.powerUpCount = (byte) 0;
        this.wallCount = (byte) 0;
        decorationCount = (short) 0;
        asteroidCount = 0;

        Packet.writeHeader(currentBuffer, PacketType.GAME_UPDATE);

        // From 1024 an extra byte precedes the sequence byte and the counter advances by two;
        // otherwise it advances by one.
        if (protocolVersion > 1023) {
            currentBuffer.writeByte(mapHeader.getLast());
            written += 2;
        } else {
            written++;
        }

        // The sequence byte plus the 3-byte scaled map size make up the 4 added below.
        currentBuffer.writeByte(mapHeader.nextSequence());
        currentBuffer.writeScaledFloat24(mapSize, 0, GameLoop.largeSize);
        written += 4;

        // From 797 a play-style byte and a 3-byte value follow; encode passes smbhAmount as that
        // 3-byte value.
        if (protocolVersion >= 797) {
            currentBuffer.writeByte(playStyle);
            ++written;
            currentBuffer.writeInt24(totalTeams);
            written += 3;
        }

        // From 1033 one more byte follows, capped at 255 and offset by -128, so 255 is sent as
        // 127; encode passes its totalTeams here.
        if (protocolVersion >= 1033) {
            currentBuffer.writeByte(Math.min(isTeams, 255) - 128);
            ++written;
        }

        // N is the number of reserved bytes and must equal the number finishChunk fills for the
        // same version. That is 10 from 797 and for 551 to 776 (eight count bytes, decoration and
        // asteroid), 11 for 777 to 796 (plus fflag), 9 for 433 to 550, 8 for 331 to 432 and 7
        // below 331.
        int N = 10;

        if (protocolVersion < 797)
            if (protocolVersion >= 777) {
                N = 11;
            } else if (protocolVersion < 551)
                if (protocolVersion >= 433) {
                    N = 9;
                } else if (protocolVersion >= 331) {
                    N = 8;
                } else
                    N = 7;
        
        // reserved
        for (int i = 0; i < N; i++) {
            currentBuffer.writeByte(0);
            ++written;
        }

        // The returned count includes the reserved bytes, so record budgeting starts past them.
        return written;
    }

    /**
     * Reads one chunk into the public fields and returns true whenever no exception escapes. An
     * array is replaced only when its count is above zero, so after a zero count it still holds an
     * earlier decode's data. Readers must use the counts, not the array lengths.
     */
    @Override
    public boolean decode(RawPacket rawPacket) throws IOException {
        PacketInputStream packetInputStream = new PacketInputStream(new ByteArrayInputStream(rawPacket.data));
        packetInputStream.readByte(); //Skip Opcode
        ValueDeduplicator deduplicator = header;
        // The shared static deduplicator takes this byte, and isArena becomes whatever it then
        // reports.
        deduplicator.accept(packetInputStream.readByte());
        isArena = deduplicator.isDuplicate();
        // This read must stay ahead of every entity section, because they all scale coordinates by
        // mapScale.
        mapScale = packetInputStream.readScaled24(0f, GameLoop.largeSize);
        mode = packetInputStream.readByte();
        tickNumber = packetInputStream.readUnsigned24();
        // Adding 128 maps the signed byte range -128 to 127 onto 0 to 255.
        playerIndex = packetInputStream.readByte() + 128;
        // The count block from here matches what finishChunk writes from protocol 551: a full
        // player-count byte, pairs packed five and three bits, dot and decoration counts offset by
        // 128, and an asteroid count byte.
        cellCount = packetInputStream.readByte();
        byte eventAndFragmentCounts = packetInputStream.readByte();
        // Low five bits are events and high three fragments, so 0x49 gives 9 events and 2
        // fragments.
        eventCount = (byte) ((eventAndFragmentCounts & 31) >>> 0);
        fragmentCount = (byte) ((eventAndFragmentCounts & 224) >>> 5);
        ballCount = packetInputStream.readByte();
        // Undoes finishChunk's 0x80 offset: a byte of 72 becomes 200, and -118 becomes 10.
        dotCount = (short) (packetInputStream.readByte() + 128);
        blackHoleCount = packetInputStream.readByte();
        pelletCount = packetInputStream.readByte();
        byte objectAndCheckpointCounts = packetInputStream.readByte();
        specialObjectCount = (byte) ((objectAndCheckpointCounts & 31) >>> 0);
        checkpointCount = (byte) ((objectAndCheckpointCounts & 224) >>> 5);
        byte powerUpAndWallCounts = packetInputStream.readByte();
        powerUpCount = (byte) ((powerUpAndWallCounts & 31) >>> 0);
        wallCount = (byte) ((powerUpAndWallCounts & 224) >>> 5);
        decorationCount = (short) (packetInputStream.readByte() + 128);
        asteroidCount = packetInputStream.readByte();


        // Sections carry no length prefix and follow encode's order: fragments, balls, pellets,
        // dots, special objects, black holes, checkpoints, players, asteroids, power-ups, walls,
        // decorations, events. Reordering either side misaligns every later section.
        if ((fragmentCount) > 0) {
            fragmentShapes = new byte[fragmentCount];
            fragmentXs = new float[fragmentCount];
            fragmentYs = new float[fragmentCount];

            int i = 0;
            while (i < fragmentCount) {
                fragmentShapes[i] = packetInputStream.readByte();
                // Fragment records are 7 bytes: the shape byte and two 3-byte coordinates.
                fragmentXs[i] = packetInputStream.readScaled24(0f, mapScale);
                fragmentYs[i] = packetInputStream.readScaled24(0f, mapScale);
                ++i;
            }
        }

        if ((ballCount) > 0) {
            ballTypes = new byte[ballCount];
            ballIds = new byte[ballCount];
            this.ballXs = new float[ballCount];
            ballYs = new float[ballCount];
            ballRadii = new float[ballCount];
            ballAngles = new float[ballCount];

            for (int i = 0; i < ballCount; i++) {
                // Encode sets bit 0 for inactive balls, which carry no trailing 3-byte value, and
                // negative infinity marks the missing value. Bits 1 to 7 hold the level.
                byte flags = packetInputStream.readByte();
                final boolean isInfinite = ((flags & 1) >>> 0) == 1;
                ballTypes[i] = (byte) ((flags & 254) >>> 1);
                ballIds[i] = packetInputStream.readByte();
                ballXs[i] = packetInputStream.readScaled24(0f, mapScale);
                ballYs[i] = packetInputStream.readScaled24(0f, mapScale);
                // The angle is a scaled byte over 0 to 2 pi, which encode writes from timeAlive
                // from protocol 313 on.
                ballAngles[i] = packetInputStream.readScaledByte(0f, (float) (Math.PI * 2));

                if (!isInfinite) {
                    // Same 0 to 500000 range that encode uses for the throttle.
                    ballRadii[i] = packetInputStream.readScaled24(0f, 500000f);
                } else {
                    ballRadii[i] = Float.NEGATIVE_INFINITY;
                }
            }
        }

        if ((pelletCount) > 0) {
            pelletIds = new byte[pelletCount];
            pelletXs = new float[pelletCount];
            pelletYs = new float[pelletCount];
            int i = 0;
            while (i < pelletCount) {
                // The id byte is the level that encode writes for the pellet.
                pelletIds[i] = packetInputStream.readByte();
                pelletXs[i] = packetInputStream.readScaled24(0f, mapScale);
                pelletYs[i] = packetInputStream.readScaled24(0f, mapScale);
                ++i;
            }
        }

        if ((dotCount) > 0) {
            dotIds = new short[dotCount];
            dotXs = new float[dotCount];
            dotYs = new float[dotCount];

            for (int i = 0; i < dotCount; ++i) {
                // Two-byte value from the dot's variant, followed by two 3-byte coordinates, 8
                // bytes in all.
                dotIds[i] = packetInputStream.readShort();
                dotXs[i] = packetInputStream.readScaled24(0f, mapScale);
                dotYs[i] = packetInputStream.readScaled24(0f, mapScale);
            }
        }


        if ((specialObjectCount) > 0) {
            specialObjectIds = new byte[specialObjectCount];
            specialObjectTypes = new byte[specialObjectCount];
            specialObjectXs = new float[specialObjectCount];
            specialObjectYs = new float[specialObjectCount];

            for (int i = 0; i < specialObjectCount; ++i) {
                // The id is the palette byte and the type is the ordinal byte that encode writes.
                specialObjectIds[i] = packetInputStream.readByte();
                specialObjectTypes[i] = packetInputStream.readByte();
                specialObjectXs[i] = packetInputStream.readScaled24(0, mapScale);
                specialObjectYs[i] = packetInputStream.readScaled24(0, mapScale);
            }
        }

        if (blackHoleCount > 0) {
            blackHoleSizes = new byte[blackHoleCount];
            blackHoleTypes = new byte[blackHoleCount];
            blackHoleXs = new float[blackHoleCount];
            blackHoleYs = new float[blackHoleCount];
            blackHoleRadii = new float[blackHoleCount];

            for (int b = 0; b < blackHoleCount; ++b) {
                // Low two bits are the kind and the upper six the variant: 13 gives kind 1 and
                // variant 3. The radius is a scaled short over 0 to 62.6.
                byte flags = packetInputStream.readByte();
                blackHoleTypes[b] = (byte) ((flags & 3) >>> 0);
                blackHoleSizes[b] = (byte) ((flags & 252) >>> 2);
                blackHoleXs[b] = packetInputStream.readScaled24(0, mapScale);
                blackHoleYs[b] = packetInputStream.readScaled24(0, mapScale);
                blackHoleRadii[b] = packetInputStream.readScaledShort(0, 62.6F);
            }
        }

        if (checkpointCount > 0) {
            checkpointTypes = new byte[checkpointCount];
            checkpointRadii = new float[checkpointCount];
            checkpointXs = new float[checkpointCount];
            checkpointYs = new float[checkpointCount];
            checkpointRatios = new float[checkpointCount];

            for (int i = 0; i < checkpointCount; i++) {
                // The type is -1 when encode found no occupant. The ratio is the progress, a
                // scaled byte over 0 to 1.
                checkpointTypes[i] = packetInputStream.readByte();
                checkpointXs[i] = packetInputStream.readScaled24(0f, mapScale);
                checkpointYs[i] = packetInputStream.readScaled24(0f, mapScale);
                checkpointRadii[i] = packetInputStream.readScaled24(0f, mapScale);
                checkpointRatios[i] = packetInputStream.readScaledByte(0f, 1f);
            }
        }

        // Cleared even when cellCount is zero, so segment data never carries over from an earlier
        // decode.
        this.segmentTypes.clear();
        this.segmentValues.clear();
        this.segmentXs.clear();
        this.segmentYs.clear();
        this.segmentAngles.clear();

        if ((cellCount) > 0) {
            cellIds = new byte[cellCount];
            cellSpawnFlags = new byte[cellCount];
            cellDeadTimers = new byte[cellCount];
            cellSegmentCounts = new byte[cellCount];

            for (int i = 0; i < cellCount; i++) {
                // The id is encode's room id. In the next byte, the low six bits are encode's
                // rounded-up view zoom, and bit 7 means an extra flags byte follows, which lands
                // in cellDeadTimers; without it the value is 0.
                cellIds[i] = packetInputStream.readByte();
                byte flags = packetInputStream.readByte();
                cellSpawnFlags[i] = (byte) ((flags & 63) >>> 0);
                final boolean hasTimer = ((flags & 128) >>> 7) != 0;

                if (hasTimer) {
                    cellDeadTimers[i] = packetInputStream.readByte();
                } else {
                    cellDeadTimers[i] = (byte) 0;
                }
                // The count is read in the form encode uses from 1033, minus 128, so adding 128
                // restores it: -125 becomes 3.
                cellSegmentCounts[i] = (byte) (packetInputStream.readByte() + 128);

                for (int n = 0; n < cellSegmentCounts[i]; n++) {
                    final byte segmentFlags = packetInputStream.readByte();
                    // Bit 0 means a short follows (otherwise 0 is stored). Bit 1 means no third
                    // value follows, and negative infinity marks that. Bits 2-7 hold the type.
                    // This mirrors the per-cell byte encode builds from getFlags, isStopped and
                    // getKind.
                    final boolean segmentHasId = ((segmentFlags & 1) >>> 0) == 1;
                    final boolean segmentHasVelocity = ((segmentFlags & 2) >>> 1) == 1;
                    byte stype = (byte) ((segmentFlags & 252) >>> 2);
                    this.segmentTypes.add(stype);

                    if (segmentHasId) {
                        final short segmentId = packetInputStream.readShort();
                        this.segmentValues.add(segmentId);
                    } else {
                        this.segmentValues.add((short) 0);
                    }
                    // Both coordinates are always present, whatever the segment's flag bits say.
                    this.segmentXs.add(packetInputStream.readScaled24(0f, mapScale));
                    this.segmentYs.add(packetInputStream.readScaled24(0f, mapScale));

                    if (!segmentHasVelocity) {
                        this.segmentAngles.add(packetInputStream.readScaled24(0f, 500_000f));
                    } else {
                        this.segmentAngles.add(Float.NEGATIVE_INFINITY);
                    }
                }
            }
        }

        // Asteroid records are 8 bytes: a flag byte, two coordinates and one scaled byte.
        if (asteroidCount > 0) {
            asteroidTypes = new byte[asteroidCount];
            asteroidHasVelocity = new boolean[asteroidCount];
            asteroidXs = new float[asteroidCount];
            asteroidYs = new float[asteroidCount];
            asteroidAngles = new float[asteroidCount];

            for (int n = 0; n < asteroidCount; n++) {
                byte flags = packetInputStream.readByte();
                // Low seven bits are encode's direction, and bit 7 its ticks-above-zero flag.
                asteroidTypes[n] = (byte) ((flags & 127) >>> 0);
                asteroidHasVelocity[n] = ((flags & 128) >>> 7) != 0;
                asteroidXs[n] = packetInputStream.readScaled24(0f, mapScale);
                asteroidYs[n] = packetInputStream.readScaled24(0f, mapScale);
                // Despite the array name, this is the scaled byte encode fills from the radius,
                // over 0 to Virus.LARGE_SIZE.
                asteroidAngles[n] = packetInputStream.readScaledByte(0, Virus.LARGE_SIZE);
            }
        }

        if (powerUpCount > 0) {
            powerUpKinds = new byte[powerUpCount];
            powerUpTypes = new byte[powerUpCount];
            powerUpStates = new byte[powerUpCount];
            powerUpXs = new float[powerUpCount];
            powerUpYs = new float[powerUpCount];

            for (int n = 0; n < powerUpCount; n++) {
                // The first byte is encode's index; the second packs the state in two bits and the
                // power-up ordinal in six.
                powerUpKinds[n] = packetInputStream.readByte();
                byte flags = packetInputStream.readByte();
                powerUpStates[n] = (byte) ((flags & 3) >>> 0);
                powerUpTypes[n] = (byte) ((flags & 252) >>> 2);

                // Ordinals beyond the known enum values become UNKNOWN, so the stored type is
                // always a valid ordinal.
                if (powerUpTypes[n] < 0 || powerUpTypes[n] >= PowerUpCarrier.PowerUp.VALUES.length)
                    powerUpTypes[n] = (byte) PowerUpCarrier.PowerUp.UNKNOWN.ordinal();

                powerUpXs[n] = packetInputStream.readScaled24(0, mapScale);
                powerUpYs[n] = packetInputStream.readScaled24(0, mapScale);
            }
        }

        if ((wallCount) > 0) {
            wallIds = new byte[wallCount];
            wallX1s = new float[wallCount];
            wallY1s = new float[wallCount];
            wallX2s = new float[wallCount];
            wallY2s = new float[wallCount];
            int i = 0;

            while (i < wallCount) {
                // Wall records are 13 bytes: a kind byte, then two endpoints of two 3-byte
                // coordinates each.
                wallIds[i] = packetInputStream.readByte();
                wallX1s[i] = packetInputStream.readScaled24(0f, mapScale);
                wallY1s[i] = packetInputStream.readScaled24(0f, mapScale);
                wallX2s[i] = packetInputStream.readScaled24(0f, mapScale);
                wallY2s[i] = packetInputStream.readScaled24(0f, mapScale);
                ++i;
            }
        }

        if (decorationCount > 0) {
            decorationXs = new int[decorationCount];
            decorationYs = new int[decorationCount];
            decorationFlags = new byte[decorationCount];

            for (int n = 0; n < decorationCount; n++) {
                // Each decoration is three bytes: two position bytes shifted by 128 to give 0 to
                // 255, then a raw flag byte.
                decorationXs[n] = packetInputStream.readByte() + 128;
                decorationYs[n] = packetInputStream.readByte() + 128;
                decorationFlags[n] = packetInputStream.readByte();
            }
        }

        if ((eventCount) > 0) {
            int i = 0;
            events = new app.action.Packet[eventCount];

            while (i < eventCount) {
                // Each event is an opcode byte plus a payload with no length field, so every case
                // must read exactly as many bytes as the sender wrote for it.
                app.action.Packet.OpCode opCode = app.action.Packet.OpCode.fromByte(packetInputStream.readByte());
                switch (opCode) {
                    case BLOB_EXPLODE: {
                        byte first = packetInputStream.readByte();
                        byte second = packetInputStream.readByte();
                        this.events[i] = new BlobExplodePacket(first, second);
                        break;
                    }
                    case BLOB_LOST: {
                        this.events[i] = new BlobLostPacket();
                        break;
                    }
                    case KILLED_BY: {
                        byte value = packetInputStream.readByte();
                        events[i] = new KilledByPacket(value);
                        break;
                    }
                    case EAT_BLOB: {
                        events[i] = new EatBlob();
                        break;
                    }
                    case EAT_DOTS: {
                        events[i] = new EatDots();
                        break;
                    }
                    case EAT_SPECIAL_OBJECTS: {
                        byte type = packetInputStream.readByte();
                        // The byte is widened to short with its sign kept, so 0xFF gives -1.
                        short amount = (short) packetInputStream.readByte();
                        // The type byte is turned into a ParticleType2 and stored as its ordinal.
                        events[i] = new EatSpecialObjectsPacket(ParticleType2.fromByte(type).ordinal(), amount);
                        break;
                    }
                    case EAT_SMBH: {
                        events[i] = new EatSmbh();
                        break;
                    }
                    case EJECT: {
                        byte first = packetInputStream.readByte();
                        byte second = packetInputStream.readByte();
                        events[i] = new EjectPacket(first, second);
                        break;
                    }
                    case SPLIT: {
                        byte value = packetInputStream.readByte();
                        events[i] = new Split(value);
                        break;
                    }
                    case CHARGE: {
                        byte value = packetInputStream.readByte();
                        ChargePacket.ChargeType chargeType = ChargePacket.ChargeType.fromByte(packetInputStream.readByte());
                        this.events[i] = new ChargePacket(value, chargeType);
                        break;
                    }
                    case RECOMBINE: {
                        byte value = packetInputStream.readByte();
                        events[i] = new RecombinePacket(value);
                        break;
                    }
                    case CTF_FLAG_DROPPED: {
                        events[i] = new CtfFlagDroppedPacket();
                        break;
                    }
                    case CTF_FLAG_RETURNED: {
                        events[i] = new CtfFlagReturnedPacket();
                        break;
                    }
                    case CTF_FLAG_STOLEN: {
                        events[i] = new CtfFlagStolenPacket();
                        break;
                    }
                    case CTF_SCORE: {
                        events[i] = new CtfScorePacket();
                        break;
                    }
                    case CTF_GAINED: {
                        events[i] = new CtfGainedPacket();
                        break;
                    }
                    case GAME_OVER: {
                        events[i] = new GameOverPacket();
                        break;
                    }
                    case ACHIEVEMENT_EARNED: {
                        short achievementId = packetInputStream.readShort();
                        events[i] = new AchievementEarnedPacket(achievementId);
                        break;
                    }
                    case XP_GAINED_2: {
                        int first = packetInputStream.readUnsigned24();
                        // A scaled short over 0 to 1 plus one, so the multiplier lies between 1
                        // and 2.
                        float multiplier = packetInputStream.readScaledShort(0f, 1f) + 1;
                        int third = packetInputStream.readUnsigned24();
                        events[i] = new XpGained2(first, multiplier, third, 1101);
                        break;
                    }
                    case LEVEL_UP: {
                        short level = packetInputStream.readShort();
                        events[i] = new LevelUpPacket(level);
                        break;
                    }
                    case ARENA_RANK_ACHIEVED: {
                        byte first = packetInputStream.readByte();
                        byte second = packetInputStream.readByte();
                        events[i] = new ArenaRankAchievedPacket(first, second, 1101);
                        break;
                    }
                    case CLAN_WAR_WON: {
                        short value = packetInputStream.readShort();
                        events[i] = new ClanWarWonPacket(value);
                        break;
                    }
                    case PLASMA_REWARD: {
                        int first = packetInputStream.readUnsigned24();
                        byte second = packetInputStream.readByte();
                        events[i] = new PlasmaRewardPacket(first, second, 1101);
                        break;
                    }
                    case END_MISSION: {
                        byte first = packetInputStream.readByte();
                        boolean second = packetInputStream.readBoolean();
                        byte third = packetInputStream.readByte();
                        int fourth = packetInputStream.readUnsigned24();
                        short fifth = packetInputStream.readShort();
                        events[i] = new EndMissionPacket(first, second, third, fourth, fifth);
                        break;
                    }
                    case XP_SET: {
                        long first = packetInputStream.readLong();
                        byte second = packetInputStream.readByte();
                        int third = packetInputStream.readInt();
                        byte fourth = packetInputStream.readByte();
                        int fifth = packetInputStream.readUnsigned24();
                        events[i] = new XpSetPacket(first, second, third, fourth, fifth, 1101);
                        break;
                    }
                    case SO_SET: {
                        byte first = packetInputStream.readByte();
                        int second = packetInputStream.readInt();
                        events[i] = new SoSet(first, second);
                        break;
                    }
                    case DQ_SET: {
                        byte first = packetInputStream.readByte();
                        boolean second = packetInputStream.readBoolean();
                        events[i] = new DqSet(first, second);
                        break;
                    }
                    case DQ_COMPLETED: {
                        byte value = packetInputStream.readByte();
                        events[i] = new DqCompleted(value);
                        break;
                    }
                    case DQ_PROGRESS: {
                        short value = packetInputStream.readShort();
                        events[i] = new DqProgress(value);
                        break;
                    }
                    case EAT_SERVER_BLOB: {
                        events[i] = new EatServerBlobPacket();
                        break;
                    }
                    case DOM_CP_GAINED: {
                        events[i] = new DomCpGained();
                        break;
                    }
                    case DOM_CP_LOST: {
                        events[i] = new DomCpLost();
                        break;
                    }
                    case BLOB_STATUS: {
                        byte first = packetInputStream.readByte();
                        byte second = packetInputStream.readByte();
                        short third = packetInputStream.readShort();
                        events[i] = new BlobStatusPacket(first, second, third);
                        break;
                    }
                    case TELEPORT: {
                        byte value = packetInputStream.readByte();
                        events[i] = new Teleport(value);
                        break;
                    }
                    case SHOOT: {
                        byte first = packetInputStream.readByte();
                        byte second = packetInputStream.readByte();
                        byte third = packetInputStream.readByte();
                        events[i] = new Shoot(first, second, third);
                        break;
                    }
                    case EMOTE: {
                        byte first = packetInputStream.readByte();
                        byte second = packetInputStream.readByte();
                        byte third = packetInputStream.readByte();
                        int fourth = packetInputStream.readInt();
                        events[i] = new EmotePacket(first, second, third, fourth, 1101);
                        break;
                    }
                    case EAT_CAKE: {
                        int first = packetInputStream.readUnsigned24();
                        int second = packetInputStream.readUnsigned24();
                        events[i] = new EatCake(first, second);
                        break;
                    }
                    case COIN_COUNT: {
                        byte first = packetInputStream.readByte();
                        short second = packetInputStream.readShort();
                        events[i] = new CoinCountPacket(first, second);
                        break;
                    }
                    case CLEAR_EFFECTS: {
                        events[i] = new ClearEffectsPacket();
                        break;
                    }
                    case MINIMAP: {
                        events[i] = new MinimapPacket();
                        break;
                    }
                    case SPEED: {
                        short value = packetInputStream.readShort();
                        events[i] = new Speed(value);
                        break;
                    }
                    case INVIS: {
                        final short value = packetInputStream.readShort();
                        events[i] = new InvisPacket(value);
                        break;
                    }
                    case TRICK: {
                        final byte first = packetInputStream.readByte();
                        final short second = packetInputStream.readShort();
                        final int third = packetInputStream.readUnsigned24();
                        events[i] = new Trick(first, second, third);
                        break;
                    }
                    case DESTROY_ASTEROID: {
                        events[i] = new DestroyAsteroid();
                        break;
                    }
                    case ACCOLADE: {
                        // Widened with its sign kept, like the EAT_SPECIAL_OBJECTS amount.
                        final short value = (short) packetInputStream.readByte();
                        this.events[i] = new app.action.AccoladePacket(value);
                        break;
                    }
                    case RADIATION_CLOUD: {
                        final byte id = packetInputStream.readByte();
                        final float x = packetInputStream.readScaled24(0f, mapScale);
                        final float y = packetInputStream.readScaled24(0f, mapScale);
                        // Two coordinates scaled by mapScale, then a size byte scaled over 0 to
                        // 16.
                        final float size = packetInputStream.readScaledByte(0, 16.0F);
                        this.events[i] = new RadiationCloudPacket(id, x, y, size);
                        break;
                    }
                    case LP_COUNT: {
                        final byte value = packetInputStream.readByte();
                        this.events[i] = new LpCountPacket(value);
                        break;
                    }
                    case BR_BOUNDS: {
                        // Four corner points, each coordinate a 3-byte value scaled by mapScale.
                        final float x1 = packetInputStream.readScaled24(0f, mapScale);
                        final float y1 = packetInputStream.readScaled24(0f, mapScale);
                        final float x2 = packetInputStream.readScaled24(0f, mapScale);
                        final float y2 = packetInputStream.readScaled24(0f, mapScale);
                        final float x3 = packetInputStream.readScaled24(0f, mapScale);
                        final float y3 = packetInputStream.readScaled24(0f, mapScale);
                        final float x4 = packetInputStream.readScaled24(0f, mapScale);
                        final float y4 = packetInputStream.readScaled24(0f, mapScale);
                        this.events[i] = new BrBoundsPacket(x1, y1, x2, y2, x3, y3, x4, y4);
                        break;
                    }
                    case RLGL_DEATH: {
                        events[i] = new RlglDeathPacket();
                        break;
                    }
                    case RLGL_STATE: {
                        // The state byte is turned into a LatencyLevel through fromInt.
                        events[i] = new RlglStatePacket(LatencyLevel.fromInt(packetInputStream.readByte()));
                        break;
                    }
                    // An unknown opcode's payload size cannot be known, so later events cannot be
                    // located. Setting i to the array length makes the ++i below end the loop.
                    default: {
                        // unknown event: fill the remaining slots and stop reading
                        for (int j = i; j < events.length; j++) {
                            events[j] = new Unknown();
                        }

                        i = events.length;
                        break;
                    }
                }
                ++i;
            }

        }

        // Reached only when every section was read without an exception.
        return true;
    }

    /**
     * Splits the world state into chunks. Each non-null list is written record by record into the
     * current chunk until the byte budget or that type's count cap stops it. A full budget closes
     * the chunk and continues the list in a new one, while a reached cap drops the rest of the
     * list. Returns the chunk arrays, or null if anything throws, including a run past the ten
     * pooled writers. isTeams appears only in warning logs.
     */
    public List<byte[]> encode(ValueDeduplicator mapHeader, List<Missile> dots, List<BlackHole> blackHoles,
                         Player[] players, List<PlayerCell> pellets, List<PlayerCell> balls, List<app.action.Packet> actions,
                         List<Attachment> fragments, List<Cell> checkpoints, float mapSize,
                         List<Ornament> specialObjects, List<PowerUpCarrier> powerUps, List<Segment> walls,
                         Collection<GridCell> decorations, List<Virus> asteroids, int playStyle, int smbhAmount,
                         int totalTeams, int isTeams, short protocolVersion) {
        int written = 0;
        int written2 = 0;

        List<byte[]> buffers = new ArrayList<>(1);

        try {
            // Makes startChunk's pre-increment pick writer 0. startChunk receives smbhAmount as
            // its 3-byte value and totalTeams as its capped byte.
            this.bufferIndex = -1;
            written = this.startChunk(mapHeader, protocolVersion, mapSize, playStyle, smbhAmount, totalTeams);
            // Byte budget per chunk, compared against written, which already includes the header
            // and reserved bytes.
            final int N = 1436;


            // Every list follows this pattern. The inner loop writes from index until the budget
            // or the cap stops it. Because startChunk zeroes the counts, the count then equals
            // this type's records in this chunk, so index and left advance by it. Items left over
            // close the chunk and open a new one. An empty list writes nothing and opens no chunk.
            if (fragments != null) {
                int left = fragments.size();
                boolean pb = false;
                int index = 0;

                do {
                    for (int i = index; i < fragments.size(); i++) {
                        // 7 bytes per fragment: the shape byte and two 3-byte coordinates.
                        if (written + 7 > N) {
                            break;
                        }

                        // Capped at 7 because finishChunk packs fragments into three bits.
                        if (this.fragmentCount >= 7) {
                            pb = true;
                            Logger.log(Level.WARNING, String.format("GUM FLs %d/7 GID %d", fragments.size(), isTeams));

                            break;
                        }
                        final Attachment attachment = fragments.get(i);
                        currentBuffer.writeByte(attachment.shape.type);
                        currentBuffer.writeScaledFloat24(attachment.x, 0, mapSize);
                        currentBuffer.writeScaledFloat24(attachment.y, 0, mapSize);
                        this.fragmentCount++;
                        written += 7;
                    }

                    if (pb) {
                        break;
                    }
                    index += this.fragmentCount;
                    left -= this.fragmentCount;
                    if (left > 0) {
                        // The new chunk continues this list and may then also carry the types that
                        // follow.
                        buffers.add(this.finishChunk(protocolVersion, playStyle));
                        written = this.startChunk(mapHeader, protocolVersion, mapSize, playStyle, smbhAmount, totalTeams);
                    }
                } while (left > 0);
            }
            if (balls != null) {
                int left = balls.size();
                int index = 0;
                boolean pb = false;
                do {
                    for (int i = index; i < balls.size(); i++) {
                        // Worst case 12 bytes per ball. With the 19 bytes startChunk counts for
                        // protocol 900, 19 + 118 × 12 = 1435 still fits but a 119th does not, so
                        // 118 active balls fill one chunk before the cap of 127.
                        if (written + 12 > N) {
                            break;
                        }
                        if (this.ballCount >= 127) {
                            pb = true;
                            Logger.log(Level.WARNING, String.format("GUM FSBs %d/127 GID %d", balls.size(), isTeams));

                            break;
                        }
                        final PlayerCell ball = balls.get(i);
                        // Below 331 the level is reduced modulo 46. Only seven bits fit beside the
                        // inactive bit: level 50 below 331 becomes 4, and the flags become 8, or 9
                        // if inactive.
                        int id = protocolVersion >= 331 ? ball.level : ball.level % 46;
                        byte flags = 0;
                        flags |= (byte) (((byte) id << 1) & 254);
                        // Bit 0 marks an inactive ball, which skips the throttle value below;
                        // decode turns that case into negative infinity.
                        flags |= (byte) ((ball.state == PlayerCell.CellState.INACTIVE ? 1 : 0) << 0 & 1);
                        currentBuffer.writeByte(flags);
                        currentBuffer.writeByte(ball.teamIndex);
                        currentBuffer.writeScaledFloat24(ball.x, 0f, mapSize);
                        currentBuffer.writeScaledFloat24(ball.y, 0f, mapSize);
                        written += 8;
                        // The scaled angle byte exists only from 313, so it is counted separately.
                        if (protocolVersion >= 313) {
                            currentBuffer.writeScaledByte(ball.timeAlive, 0, (float) (Math.PI * 2));
                            written++;
                        }

                        if (ball.state != PlayerCell.CellState.INACTIVE) {
                            currentBuffer.writeScaledFloat24(ball.getThrottle(), 0, 500000);
                            written += 3;
                        }
                        this.ballCount++;
                    }


                    if (pb) {
                        break;
                    }
                    index += this.ballCount;
                    left -= this.ballCount;
                    if (left > 0) {
                        buffers.add(this.finishChunk(protocolVersion, playStyle));
                        written = this.startChunk(mapHeader, protocolVersion, mapSize, playStyle, smbhAmount, totalTeams);
                    }
                } while (left > 0);
            }
            if (pellets != null) {
                int left = pellets.size();
                boolean pb = false;
                int index = 0;
                do {
                    for (int i = index; i < pellets.size(); i++) {
                        if (written + 7 > N) {
                            break;
                        }
                        // Capped at 127, the signed byte range finishChunk writes into. For
                        // example, 200 pellets put 127 in the chunk (889 bytes), and the other 73
                        // are logged and dropped.
                        if (this.pelletCount >= 127) {
                            pb = true;
                            Logger.log(Level.WARNING, String.format("GUM SBs %d/127 GID %d", pellets.size(), isTeams));

                            break;
                        }
                        final PlayerCell pellet = pellets.get(i);
                        // Same level rule as for balls, but the whole byte carries it here.
                        currentBuffer.writeByte(protocolVersion >= 331 ? pellet.level : pellet.level % 46);
                        currentBuffer.writeScaledFloat24(pellet.x, 0f, mapSize);
                        currentBuffer.writeScaledFloat24(pellet.y, 0f, mapSize);
                        this.pelletCount++;
                        written += 7;
                    }


                    if (pb) {
                        break;
                    }

                    index += this.pelletCount;
                    left -= this.pelletCount;

                    if (left > 0) {
                        buffers.add(this.finishChunk(protocolVersion, playStyle));
                        written = this.startChunk(mapHeader, protocolVersion, mapSize, playStyle, smbhAmount, totalTeams);
                    }
                } while (left > 0);
            }

            if (dots != null) {
                int left = dots.size();
                boolean pb = false;
                int index = 0;
                do {
                    for (int i = index; i < dots.size(); i++) {
                        // 8 bytes per dot: a 2-byte variant and two 3-byte coordinates.
                        if (written + 8 > N) {
                            break;
                        }
                        int limit;

                        // 255 from 433, where finishChunk writes the count offset by 0x80 into a
                        // full byte; 127 before, where the raw byte is sent.
                        if (protocolVersion >= 433) {
                            limit = 255;
                        } else {
                            limit = 127;
                        }

                        if (this.dotCount >= limit) {
                            pb = true;
                            Logger.log(Level.WARNING, String.format("GUM Dots %d/%d GID %d", dots.size(), limit, isTeams));

                            break;
                        }
                        final Missile dot = dots.get(i);
                        currentBuffer.writeShort(dot.variant);
                        currentBuffer.writeScaledFloat24(dot.x, 0f, mapSize);
                        currentBuffer.writeScaledFloat24(dot.y, 0f, mapSize);
                        this.dotCount++;
                        written += 8;
                    }


                    if (pb) {
                        break;
                    }

                    index += this.dotCount;
                    left -= this.dotCount;

                    if (left > 0) {
                        buffers.add(this.finishChunk(protocolVersion, playStyle));
                        written = this.startChunk(mapHeader, protocolVersion, mapSize, playStyle, smbhAmount, totalTeams);
                    }
                } while (left > 0);
            }

            if (specialObjects != null) {
                int left = specialObjects.size();
                boolean pb = false;
                int index = 0;

                do {
                    for (int i = index; i < specialObjects.size(); i++) {
                        if (written + 8 > N) {
                            break;
                        }

                        // 15 fits the four bits finishChunk uses before 433; from 433 the five
                        // bits could hold more.
                        if (this.specialObjectCount >= 15) {
                            pb = true;
                            Logger.log(Level.WARNING, String.format("GUM SOs %d/15 GID %d", specialObjects.size(), isTeams));

                            break;
                        }
                        final Ornament specialObject = specialObjects.get(i);
                        currentBuffer.writeByte(specialObject.palette);
                        currentBuffer.writeByte(specialObject.type.ordinal());
                        currentBuffer.writeScaledFloat24(specialObject.x, 0, mapSize);
                        currentBuffer.writeScaledFloat24(specialObject.y, 0, mapSize);
                        this.specialObjectCount++;
                        written += 8;
                    }


                    if (pb) {
                        break;
                    }
                    index += this.specialObjectCount;
                    left -= this.specialObjectCount;
                    if (left > 0) {
                        buffers.add(this.finishChunk(protocolVersion, playStyle));
                        written = this.startChunk(mapHeader, protocolVersion, mapSize, playStyle, smbhAmount, totalTeams);
                    }
                } while (left > 0);
            }

            if (blackHoles != null) {
                int left = blackHoles.size();
                boolean pb = false;
                int index = 0;

                do {
                    for (int i = index; i < blackHoles.size(); i++) {
                        if (written + 9 > N) {
                            break;
                        }

                        // Before 433 black holes share a byte with events, four bits each, hence
                        // 15.
                        if (this.blackHoleCount >= 15) {
                            pb = true;
                            Logger.log(Level.WARNING, String.format("GUM BHs %d/15 GID %d", blackHoles.size(), isTeams));

                            break;
                        }
                        final BlackHole blackHole = blackHoles.get(i);
                        int kind = blackHole.holeType.ordinal();
                        // For even protocols up to 432, NEBU holes are sent with the SUPERMASSIVE
                        // kind. The kind takes two bits and the variant six, so kind 1 with
                        // variant 3 gives 1 | 12 = 13.
                        if (protocolVersion % 2 == 0 && protocolVersion <= 432 && blackHole.holeType == BlackHole.HoleType.NEBU) {
                            kind = BlackHole.HoleType.SUPERMASSIVE.ordinal();
                        }
                        byte flags = 0;
                        flags |= (byte) ((kind << 0) & 3);
                        flags |= (byte) (blackHole.variant << 2 & 252);

                        currentBuffer.writeByte(flags);
                        currentBuffer.writeScaledFloat24(blackHole.x, 0, mapSize);
                        currentBuffer.writeScaledFloat24(blackHole.y, 0, mapSize);
                        currentBuffer.writeScaledShort(blackHole.radius, 0, 62.6F);
                        this.blackHoleCount++;
                        // 9 bytes: the flag byte, two 3-byte coordinates and a 2-byte radius
                        // scaled over 0 to 62.6.
                        written += 9;
                    }

                    if (pb) {
                        break;
                    }
                    index += this.blackHoleCount;
                    left -= this.blackHoleCount;
                    if (left > 0) {
                        buffers.add(this.finishChunk(protocolVersion, playStyle));
                        written = this.startChunk(mapHeader, protocolVersion, mapSize, playStyle, smbhAmount, totalTeams);
                    }
                } while (left > 0);
            }

            if (checkpoints != null) {
                int left = checkpoints.size();
                boolean pb = false;
                int index = 0;
                do {
                    for (int i = index; i < checkpoints.size(); i++) {
                        if (written + 11 > N) {
                            break;
                        }

                        // Capped at 7 for the three bits finishChunk uses from 433.
                        if (this.checkpointCount >= 7) {
                            pb = true;
                            Logger.log(Level.WARNING, String.format("GUM CPs %d/7 GID %d", checkpoints.size(), isTeams));

                            break;
                        }
                        final Cell checkpoint = checkpoints.get(i);
                        // -1 when there is no occupant, and decode stores the same byte as the
                        // type.
                        currentBuffer.writeByte(checkpoint.occupant == null ? -1 : checkpoint.occupant.type);
                        currentBuffer.writeScaledFloat24(checkpoint.posX, 0, mapSize);
                        currentBuffer.writeScaledFloat24(checkpoint.posY, 0, mapSize);
                        currentBuffer.writeScaledFloat24(checkpoint.radius, 0, mapSize);
                        currentBuffer.writeScaledByte(checkpoint.progress, 0, 1);
                        this.checkpointCount++;
                        // 11 bytes: 1 + 3 × 3 coordinates and radius + 1 progress byte.
                        written += 11;
                    }


                    if (pb) {
                        break;
                    }
                    index += this.checkpointCount;
                    left -= this.checkpointCount;
                    if (left > 0) {
                        buffers.add(this.finishChunk(protocolVersion, playStyle));
                        written = this.startChunk(mapHeader, protocolVersion, mapSize, playStyle, smbhAmount, totalTeams);
                    }
                } while (left > 0);
            }

            // Unlike the other lists, each record is one player with a variable-size cell list.
            // Players with no living cells who are not destroyed are skipped uncounted, and
            // reaching the cap drops the rest without a warning.
            if (players != null) {
                int left = players.length;

                // Most cells written per player: 32 from 1033, where the count gets a full byte,
                // and 31 otherwise.
                if (protocolVersion >= 1033) {
                    written2 = 32;
                } else {
                    written2 = 31;
                }

                boolean b = false;
                int index = 0;
                do {
                    // base is index plus the players skipped in this pass, so index = base +
                    // cellCount resumes at the first player not handled. Example: from index 0,
                    // two skipped and five written players give index 7, and left drops by 7.
                    int base = index;
                    for (int i = index; i < players.length; i++) {
                        final Player player = players[i];
                        // Living cells are collected first because their number drives both the
                        // budget check and the count byte.
                        final List<Living> living = new ArrayList<>();
                        for (PlayerCell2 playerCell : player.cells) {
                            if (playerCell.isAlive()) {
                                living.add(playerCell);
                            }
                        }

                        // These players are neither written nor counted, but they still reduce
                        // left so the loop can end.
                        if ((living.size() == 0 && !player.destroyed)) {
                            --left;
                            ++base;
                            continue;
                        }

                        // Upper bound for one player: 4 header bytes (team, flags, optional extra
                        // flags, count) plus at most 12 per cell (flags byte, 2-byte flags, two
                        // 3-byte coordinates, 3-byte mass). For example, 3 cells need at most 40
                        // bytes. The bound uses the full living size even though at most written2
                        // cells are written.
                        if (4 + living.size() * 12 + written > N) {
                            break;
                        }

                        final int limit;
                        if (protocolVersion >= 433) {
                            limit = 32;
                        } else {
                            limit = 31;
                        }

                        // 32 from 433, where finishChunk gives the count a full byte; 31 before,
                        // where it has five bits.
                        if (this.cellCount >= limit) {
                            b = true;
                            break;
                        }

                        // The room id byte, which decode keeps in cellIds.
                        currentBuffer.writeByte(player.getRoomId());
                        ++written;
                        // The low six bits hold the rounded-up view zoom. From 425, bit 7 says an
                        // extra flags byte follows; before 425 the flags use bits 6 and 7.
                        // Example: zoom 2.3 with flags 5 from 425 gives 3 | 0x80 = 0x83.
                        currentBuffer.writeByte(
                                (byte) ((0) |
                                        ((byte) (((int) Math.ceil(player.viewZoom) << 0) & 63)) |
                                        ((byte) (protocolVersion >= 425 ? (player.flags != 0 ? 1 : 0) << 7 & 128 : player.flags << 6 & 192))
                                        ));
                        ++written;
                        // Only non-zero flags are sent, and decode reads them into cellDeadTimers.
                        if (protocolVersion >= 425) {
                            if (player.flags != 0) {
                                currentBuffer.writeByte(player.flags);
                                ++written;
                            }
                        }

                        // From 1033 the cell count, capped at written2, goes in one byte offset by -128. From 387
                        // the count is capped at 31 in the low 5 bits, with heat capped at 7 in
                        // the top 3. Before 387 the raw size is written.
                        if (protocolVersion >= 1033) {
                            currentBuffer.writeByte(Math.min(living.size(), written2) - 128);
                        } else if (protocolVersion >= 387) {
                            currentBuffer.writeByte((byte) (
                                    (0) |
                                            (byte) (Math.min(living.size(), 31) << 0 & 31) |
                                            (byte) (Math.min(player.xpStreak, 7) << 5 & 224)
                            ));
                        } else {
                            currentBuffer.writeByte((byte) living.size());
                        }
                        ++written;
                        int count = 0;

                        for (final Living cell : living) {
                            // Cells past written2 are left out even though the budget check
                            // counted them all.
                            if (++count > written2) {
                                break;
                            }
                            // Bit 0 means a 2-byte flags value follows, bit 1 means the cell is out
                            // of play, bits 2-7 hold its slot. Cells in play also carry their
                            // 3-byte mass.
                            currentBuffer.writeByte(
                                    (byte) ((0) |
                                            (byte) ((cell.getFlags() != 0 ? 1 : 0) << 0 & 1) |
                                            (byte) ((cell.isStopped() ? 1 : 0) << 1 & 2) |
                                            (byte) ((cell.getKind() << 2 & 252))));
                            ++written;

                            if (cell.getFlags() != 0) {
                                currentBuffer.writeShort(cell.getFlags());
                                written += 2;
                            }

                            currentBuffer.writeScaledFloat24(cell.getX(), 0, mapSize);
                            currentBuffer.writeScaledFloat24(cell.getY(), 0, mapSize);
                            written += 3 + 3;

                            // Stopped cells carry no mass, which decode marks with negative
                            // infinity.
                            if (!cell.isStopped()) {
                                currentBuffer.writeScaledFloat24(cell.getMass(), 0f, 500000f);
                                written += 3;
                            }
                        }
                        // Counted per player, so finishChunk's player count is a number of
                        // records, not cells.
                        this.cellCount++;
                    }

                    if (b) {
                        break;
                    }
                    left -= this.cellCount;
                    index = base + this.cellCount;
                    if (left > 0) {
                        buffers.add(this.finishChunk(protocolVersion, playStyle));
                        written = this.startChunk(mapHeader, protocolVersion, mapSize, playStyle, smbhAmount, totalTeams);
                    }
                } while (left > 0);
            }

            if (asteroids != null) {
                int left = asteroids.size();
                int index = 0;
                boolean pb = false;
                do {
                    for (int i = index; i < asteroids.size(); i++) {
                        if (written + 8 > N) {
                            break;
                        }

                        // Beyond 96 per chunk the remaining asteroids are logged and dropped.
                        if (this.asteroidCount >= 96) {
                            pb = true;
                            Logger.log(Level.WARNING, String.format("GUM ASTEROIDs %d/96 GID %d", asteroids.size(), isTeams));

                            break;
                        }
                        final Virus virus = asteroids.get(i);
                        currentBuffer.writeByte(
                                (byte) ((0) |
                                        (byte) (virus.direction << 0 & 127) |
                                        (byte) ((virus.ticks > 0 ? 1 : 0) << 7 & 128)));
                        // Inactive asteroids are sent with x = 0 but their real y.
                        currentBuffer.writeScaledFloat24(!virus.isActive ? 0f : virus.x, 0f, mapSize);
                        currentBuffer.writeScaledFloat24(virus.y, 0f, mapSize);
                        // The radius as one byte scaled over 0 to Virus.LARGE_SIZE, for 8 bytes in
                        // all.
                        currentBuffer.writeScaledByte(virus.radius, 0f, Virus.LARGE_SIZE);
                        this.asteroidCount++;
                        written += 8;
                    }


                    if (pb) {
                        break;
                    }

                    index += this.asteroidCount;
                    left -= this.asteroidCount;

                    if (left > 0) {
                        buffers.add(this.finishChunk(protocolVersion, playStyle));
                        written = this.startChunk(mapHeader, protocolVersion, mapSize, playStyle, smbhAmount, totalTeams);
                    }
                } while (left > 0);
            }

            if (powerUps != null) {
                int left = powerUps.size();
                int index = 0;
                boolean pb = false;
                do {
                    for (int i = index; i < powerUps.size(); i++) {
                        if (written + 8 > N) {
                            break;
                        }

                        // 31 is the most the five bits in finishChunk can hold.
                        if (this.powerUpCount >= 31) {
                            pb = true;
                            Logger.log(Level.WARNING, String.format("GUM PUs %d/31 GID %d", powerUps.size(), isTeams));

                            break;
                        }
                        final PowerUpCarrier powerUp = powerUps.get(i);
                        currentBuffer.writeByte(powerUp.index);
                        // Two bits of state and six of power-up ordinal: state 1 with ordinal 5
                        // gives 1 | 20 = 21.
                        currentBuffer.writeByte(
                                (byte) ((0) |
                                        (byte) (powerUp.state.ordinal() << 0 & 3) |
                                        (byte) (powerUp.powerUp.ordinal() << 2 & 252)));
                        currentBuffer.writeScaledFloat24(powerUp.x, 0, mapSize);
                        currentBuffer.writeScaledFloat24(powerUp.y, 0, mapSize);
                        this.powerUpCount++;
                        written += 8;
                    }


                    if (pb) {
                        break;
                    }

                    index += this.powerUpCount;
                    left -= this.powerUpCount;

                    if (left > 0) {
                        buffers.add(this.finishChunk(protocolVersion, playStyle));
                        written = this.startChunk(mapHeader, protocolVersion, mapSize, playStyle, smbhAmount, totalTeams);
                    }
                } while (left > 0);
            }

            if (walls != null) {
                int left = walls.size();
                boolean pb = false;
                int index = 0;
                do {
                    for (int i = index; i < walls.size(); i++) {
                        if (written + 13 > N) {
                            break;
                        }

                        // Capped at 7 for the three bits finishChunk gives walls.
                        if (this.wallCount >= 7) {
                            pb = true;
                            Logger.log(Level.WARNING, String.format("GUM Ws %d/7 GID %d", walls.size(), isTeams));

                            break;
                        }
                        final Segment wall = walls.get(i);
                        currentBuffer.writeByte(wall.kind);
                        currentBuffer.writeScaledFloat24(wall.endAX, 0, mapSize);
                        currentBuffer.writeScaledFloat24(wall.endAY, 0, mapSize);
                        currentBuffer.writeScaledFloat24(wall.endBX, 0, mapSize);
                        currentBuffer.writeScaledFloat24(wall.endBY, 0, mapSize);
                        this.wallCount++;
                        // 13 bytes: the kind byte and four 3-byte endpoint coordinates.
                        written += 13;
                    }


                    if (pb) {
                        break;
                    }

                    index += this.wallCount;
                    left -= this.wallCount;

                    if (left > 0) {
                        buffers.add(this.finishChunk(protocolVersion, playStyle));
                        written = this.startChunk(mapHeader, protocolVersion, mapSize, playStyle, smbhAmount, totalTeams);
                    }
                } while (left > 0);
            }

            // The collection is walked with an iterator because it has no index. Each item writes
            // itself through GridCell.write, and the budget counts 3 bytes each, matching decode's
            // two position bytes and one flag byte.
            if (decorations != null) {
                Iterator<GridCell> iterator = decorations.iterator();
                boolean whatToNameThis = false;

                // The outer loop opens a new chunk when the budget stops the inner loop with items
                // left. Reaching 255, the most the offset count byte holds, ends both loops and
                // drops the rest without a warning.
                while (iterator.hasNext()) {
                    while (iterator.hasNext()) {
                        if (written + 3 > N) {
                            break;
                        }

                        if (this.decorationCount >= 255) {
                            whatToNameThis = true;
                            break;
                        }

                        iterator.next().write(this.currentBuffer);
                        this.decorationCount++;
                        written += 3;
                    }

                    if (whatToNameThis) {
                        break;
                    }

                    if (iterator.hasNext()) {
                        buffers.add(finishChunk(protocolVersion, playStyle));
                        written = startChunk(mapHeader, protocolVersion, mapSize, playStyle, smbhAmount, totalTeams);
                    }
                }
            }

            if (actions != null) {
                // The bookkeeping matches the player loop: skipped emotes below 337 raise base and
                // lower left without being written, so index resumes correctly.
                int left = actions.size();
                boolean b = false;
                int index = 0;
                do {
                    int base = index;
                    for (int i = index; i < actions.size(); i++) {
                        final app.action.Packet action = actions.get(i);

                        if (action.opCode == app.action.Packet.OpCode.EMOTE && protocolVersion < 337) {
                            --left;
                            ++base;
                            continue;
                        }

                        // Each action's own size drives the budget, so an action must fit in a
                        // fresh chunk. Otherwise every pass writes nothing and starts another
                        // chunk until the ten writers run out and encode returns null.
                        if (written + action.size > N) {
                            break;
                        }


                        // 31 from 433, five bits beside fragments; 15 before, four bits beside
                        // black holes. Reaching it drops the rest silently.
                        final int limit;
                        if (protocolVersion >= 433) {
                            limit = 31;
                        } else {
                            limit = 15;
                        }

                        if (this.eventCount >= limit) {
                            b = true;
                            break;
                        }
                        // Each action writes its own opcode and payload, which decode's switch
                        // must read back byte for byte.
                        action.write(currentBuffer, mapSize, protocolVersion);
                        written += action.size;
                        this.eventCount++;
                    }

                    if (b) {
                        break;
                    }

                    left -= this.eventCount;
                    index = base + this.eventCount;
                    if (left > 0) {
                        buffers.add(this.finishChunk(protocolVersion, playStyle));
                        written = this.startChunk(mapHeader, protocolVersion, mapSize, playStyle, smbhAmount, totalTeams);
                    }
                } while (left > 0);
            }

            // Closes only the last open chunk. If every list was null or empty, nothing is added
            // and an empty list is returned.
            if (cellCount > 0 ||
                    dotCount > 0 ||
                    eventCount > 0 ||
                    blackHoleCount > 0 ||
                    pelletCount > 0 ||
                    fragmentCount > 0 ||
                    checkpointCount > 0 ||
                    specialObjectCount > 0 ||
                    ballCount > 0 ||
                    powerUpCount > 0 ||
                    wallCount > 0 ||
                    asteroidCount > 0 ||
                    decorationCount > 0) {
                buffers.add(this.finishChunk(protocolVersion, playStyle));
            }

            return buffers;
        } catch (Exception e1) {
            // Any exception, including IndexOutOfBoundsException from the pool, is logged, and the
            // chunks built so far are discarded.
            Logger.logException(Level.SEVERE, "Exception occurred writing data. " + e1.toString(), e1);
        }

        // Callers must handle null as the failure result.
        return null;
    }
}
