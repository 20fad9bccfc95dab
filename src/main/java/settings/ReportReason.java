/*
 * Fixed set of report categories as shared constants, each carrying a label that toString returns;
 * the public constructor also allows further instances.
 */
package settings;

public final class ReportReason {

    public static final ReportReason HARASSMENT = new ReportReason("HARASSMENT");
    public static final ReportReason THREATS = new ReportReason("THREATS");
    public static final ReportReason SPAM = new ReportReason("SPAM");
    public static final ReportReason OTHER = new ReportReason("OTHER");
    public static final ReportReason INAPPROPRIATE_SKIN = new ReportReason("INAPPROPRIATE_SKIN");
    public static final ReportReason MAIL = new ReportReason("MAIL");
    public static final ReportReason CHAT = new ReportReason("CHAT");

    /**
     * Returned unchanged by toString; equality is by identity, since equals is not overridden.
     */
    public final String label;

    public ReportReason(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
