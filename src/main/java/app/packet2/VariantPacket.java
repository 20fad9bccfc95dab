/*
 * Parses type-100 and type-101 frames; both variants read one int and an optional second, discard
 * them, and keep only the frame's tick.
 */
package app.packet2;

import java.io.ByteArrayInputStream;

// Variant 1 is type 101, any other variant type 100.
public final class VariantPacket extends BasePacket {
	public final int variant;
    public VariantPacket(int variant) { super(variant == 1 ? (byte)101 : (byte)100);this.variant=variant;}

    @Override 
	public boolean read(Frame f) {
        try {
			// The local tick shadows the field; the field is set only after the reads succeed.
			var data=f.data;
			var tick=f.tick;
			switch(variant){
				case 1:
					tick=f.tick;
					PacketReader in = new PacketReader(new ByteArrayInputStream(data));
					in.readInt();
					if(in.available()>0){
						in.readInt();
					}
					this.tick=tick;
					break;
				default:
					tick=f.tick;
					// Reuses the in variable declared under case 1, which is in scope here but
					// unassigned.
					in= new PacketReader(new ByteArrayInputStream(data));
					in.readInt();
					if(in.available()>0){
						in.readInt();
					}
					this.tick=tick;
			}
			
        } catch(Throwable t){ throw sneak(t); } return true;
    }

    private static <T extends Throwable> RuntimeException sneak(Throwable t) throws T {
        throw (T) t;
    }
}
