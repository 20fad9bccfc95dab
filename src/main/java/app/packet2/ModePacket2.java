/*
 * Decodes a type-114 frame into a game mode and a slot, each taken from one byte; tick is not set.
 */
package app.packet2;

import app.game.Effect;
import java.io.ByteArrayInputStream;

public final class ModePacket2 extends BasePacket {
    public Effect gameMode;
    public int slot;

    @Override 
	public boolean read(Frame f) {
        try {
			PacketReader in = new PacketReader(new ByteArrayInputStream(f.data));
			byte b = in.readByte();
			// A byte outside Effect.ALL's bounds, such as -1, throws here and falls back to
			// Effect.DEFAULT.
			try {
				gameMode=Effect.ALL[b];
			}catch(Exception e){
				gameMode=Effect.DEFAULT;
			}
			slot = in.readByte();
        }catch(Throwable t){ throw sneak(t); } return true;
    }
    public ModePacket2() { super((byte)114); }

    private static <T extends Throwable> RuntimeException sneak(Throwable t) throws T {
        throw (T) t;
    }
}
