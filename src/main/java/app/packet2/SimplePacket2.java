/*
 * One class serves ten type codes, chosen by a variant number. typeOf maps variants 0 to 9 to
 * their codes, and read decides per variant whether a frame is accepted.
 */
package app.packet2;

public final class SimplePacket2 extends BasePacket {


    public final int variant;

    public SimplePacket2(int variant) {
        super(typeOf(variant));
        this.variant = variant;

    }

    /**
     * Unknown variants fall back to 61, the same code as variant 0.
     */
    private static byte typeOf(int variant) {
        switch (variant) {
            case 0:
                return (byte) 61;
            case 1:
                return (byte) 115;
            case 2:
                return (byte) 54;
            case 3:
                return (byte) 34;
            case 4:
                return (byte) 35;
            case 5:
                return (byte) 92;
            case 6:
                return (byte) 117;
            case 7:
                return (byte) 63;
            case 8:
                return (byte) 87;
            case 9:
                return (byte) 88;
        }
        return (byte) 61;
    }

    @Override
    public final boolean read(Frame f) {
        // Variants 0, 1, 2, 4, 7, 8 and 9 return false without touching the frame, and 6 only
        // records the tick. Variants 3, 5 and any others fall through to the base read, which
        // throws.
        switch (variant) {
            case 0:
            case 1:
            case 2:
            case 4:
                return false;
            case 6:
                this.tick = f.tick;
                return true;
            case 7:
            case 8:
            case 9:
                return false;
        }
        return super.read(f);
    }
}
