/*
 * Fixed set of four request states, each with a byte code and a label; fromLabel turns a label
 * back into its instance by scanning VALUES in order.
 */
package app.game;

public final class RequestState {

    public static final RequestState NONE = new RequestState((byte) 0, "NONE");
    public static final RequestState REQUESTED = new RequestState((byte) 1, "REQUESTED");
    public static final RequestState PENDING = new RequestState((byte) 2, "PENDING");
    public static final RequestState MUTUAL = new RequestState((byte) 3, "MUTUAL");
    /**
     * Listed in code order, so VALUES[code] gives the state; for example, VALUES[3] is MUTUAL.
     */
    public static final RequestState[] VALUES = {NONE, REQUESTED, PENDING, MUTUAL};

    public final byte code;
    public final String label;

    public RequestState(byte code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Matching is exact and case-sensitive via equals. An unknown label returns null, and so does
     * a null name, since equals(null) is false.
     */
    public static RequestState fromLabel(String name) {
        RequestState[] values = VALUES;
        int count = values.length;

        for (int i = 0; i < count; ++i) {
            RequestState state = values[i];
            if (state.label.equals(name)) {
                return state;
            }
        }

        return null;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
