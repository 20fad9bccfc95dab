package net.ixvevel;

import app.game.Mode;

import java.util.logging.Level;

import logging.Logger;

/**
 * A player's in-game settings change. Each group starts with its update flag; the values of the
 * effect, split mode and blob limit groups follow only when their flag is set.
 */
public class PlayerSettingsPacket extends Packet {
    public int senderId;
    public boolean updateName;
    public boolean updateSkin;
    public boolean updateEffect;
    public int effectId;
    public long effectDuration;
    public boolean updateTheme;
    public boolean updateSplitMode;
    public Mode splitMode = Mode.NORMAL;
    public long splitModeDuration;
    public boolean updateBlobLimit;
    public int blobLimit;
    public long blobLimitDuration;
    public boolean updateAura;
    public boolean updateHat;
    public boolean updateHalo;

    public PlayerSettingsPacket() {
        super(PacketType.CLIENT_PREFERENCES);
    }

    public byte[] encode(PacketWriter writer) {
        try {
            writeHeaderWithRequestId(writer, PacketType.CLIENT_PREFERENCES, senderId);
            writer.writeBoolean(updateName);
            writer.writeBoolean(updateSkin);
            writer.writeBoolean(updateEffect);
            if (updateEffect) {
                writer.writeInt(effectId);
                writer.writeLong(effectDuration);
            }
            writer.writeBoolean(updateTheme);
            writer.writeBoolean(updateSplitMode);
            if (updateSplitMode) {
                writer.writeByte(splitMode.ordinal());
                writer.writeLong(splitModeDuration);
            }
            writer.writeBoolean(updateBlobLimit);
            if (updateBlobLimit) {
                writer.writeInt(blobLimit);
                writer.writeLong(blobLimitDuration);
            }
            writer.writeBoolean(updateAura);
            writer.writeBoolean(updateHat);
            writer.writeBoolean(updateHalo);
        } catch (Exception e) {
            Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
            return null;
        }
        return writer.toBytes();
    }
}
