/*
 * Decodes a type-41 profile frame whose layout depends on a leading kind byte. Kind 0 carries a
 * full profile block, then a long timestamp, then a trailing block. Any other kind carries only
 * the timestamp. Fields absent from a frame keep whatever an earlier read left in them, and the
 * tick is not updated.
 */
package app.packet2;

import clanwar.CWSize;
import app.game.GameMode;
import app.game.MathUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class ProfilePacket extends BasePacket {
    public String name;
    public CWSize region;
    public GameMode race;
    public int level;
    public byte[] avatar;
    public byte rank;
    public boolean customized;
    public byte faction;
    public int stance;

    public byte kind;
    public boolean muted;
    public long timestamp;

    public int experience;
    public byte reputation;
    public int stamina;
    public int coins;
    public int gold;
    public boolean ignoreInvites;
    public boolean allowTrade;
    public boolean banned;
    public boolean showHelm;
    public boolean showCape;
    public boolean pvpEnabled;

    @Override
    public final boolean read(Frame f) {
        try {
            byte[] b = f.data;
            PacketReader s1 = new PacketReader(new ByteArrayInputStream(b));
            byte v = s1.readByte();
            // Out-of-range kinds, such as 40 or -3, are treated as 6, which takes the
            // timestamp-only path.
            if (v < 0 || v >= 34) { v = 6; };
            this.kind = v;
            if (v == 0) {
                byte b24 = s1.readByte();
                // Any rank byte other than 0 or 1 becomes 1.
                this.rank = b24 < 0 || b24 >= 2 ? 1 : b24;
                byte m = s1.readByte();
                this.faction = MathUtil.clampStance(m);
                byte raceIndex = s1.readByte();
                // The race index must fall within GameMode.VALUES; an invalid one aborts the whole
                // read instead of defaulting.
                if (raceIndex < 0 || raceIndex >= GameMode.VALUES.length) {
                    throw new IOException("Invalid race index: " + raceIndex);
                }
                this.race = GameMode.VALUES[raceIndex];
                this.level = s1.readInt();
                // Every read here advances the stream, so the reads must stay in wire order even
                // where a value is not stored.
                int egg = s1.readInt();
                this.experience = s1.readInt();
                this.name = s1.readUTF();

                int special_b26 = s1.readByte();
                boolean hidden_f4 = s1.readBoolean();
                this.ignoreInvites = hidden_f4;
                long joined_date_j = s1.readLong();
                int ww = s1.readByte();
                int z = s1.readInt();
                boolean tradeAllowed = s1.readBoolean();
                this.allowTrade = tradeAllowed;

                boolean clean_x = s1.readBoolean();
                this.showHelm = clean_x;
                boolean cg = s1.readBoolean();
                this.showCape = cg;
                int my_bounty = s1.readInt();
                this.gold = my_bounty;
                boolean dd = s1.readBoolean();
                this.pvpEnabled = dd;

                byte byte_b30 = s1.readByte();
                // The byte is sign-extended, so wire values above 127 arrive as negative stamina.
                this.stamina = byte_b30;

                boolean iv = s1.readBoolean();
                this.muted = iv;

                byte c_size = s1.readByte();
                CWSize cwSize;
                // An out-of-range index, including a negative one, throws inside the lookup and
                // falls back to CWSize.DEFAULT.
                try { cwSize = CWSize.VALUES[c_size]; } catch (Exception q) { cwSize = CWSize.DEFAULT; }
                this.region = cwSize;

                byte avatarSize = s1.readByte();
                // The avatar length is a signed byte, so an avatar holds at most 127 bytes; a
                // negative length aborts with an IOException.
                if (avatarSize < 0) {
                    throw new IOException("Invalid avatar size: " + avatarSize);
                }
                byte[] bb = new byte[avatarSize];
                this.avatar = bb;
                s1.readFully(bb);
                this.customized = s1.readBoolean();
            }

            // The timestamp is present for every kind, so it is read outside the kind-0 blocks.
            long timestamp_l = s1.readLong();
            this.timestamp = timestamp_l;
            if ( this.kind == 0) {
                // Trailing block for kind 0 only: stance, a byte, a compact int, reputation, coins
                // and the banned flag.
                this.stance = s1.readByte();
                byte skipped = s1.readByte();
                int t = s1.readCompactInt();
                byte g12 = s1.readByte();
                this.reputation = g12;

                int lastKnownStance2 = s1.readInt();
                this.coins = lastKnownStance2;
                boolean q = s1.readBoolean();
                this.banned = q;
            }

            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public ProfilePacket(){
        super((byte) 41);
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
