package app.version;

import java.util.Iterator;
import java.util.Set;

import l6.d_2;
import l6.q_2;

/**
 * Implementasi {@link VersionInfo}.
 * Menggabungkan inventory komponen utama dan entri tambahan.
 */
public class LibraryVersionInfo implements VersionInfo {

    /** String gabungan semua komponen inti yang terdaftar. */
    private final String versionList;

    /** Sumber entri tambahan yang ikut digabungkan. */
    private final AvatarPicker heartBeat;

    /**
     * Membuat info versi dari inventory dan sumber entri tambahan.
     *
     * @param set     inventory komponen inti dari container DI.
     * @param heartBeat sumber entri tambahan.
     */
    LibraryVersionInfo(Set<Inventory> set, AvatarPicker heartBeat) {
        // The core list is joined once here. Only heartBeat entries are re-read on each describe()
        // call.
        this.versionList = joinVersions(set);
        this.heartBeat = heartBeat;
    }

    /**
     * @return definisi komponen untuk DI container.
     */
    public static d_2<VersionInfo> component() {
        return d_2.a(VersionInfo.class)
                .b(q_2.j(Inventory.class))
                .f(VersionComponentFactory.getInstance())
                .d();
    }

    /**
     * Menggabungkan versi-versi komponen menjadi satu string.
     *
     * @param versionInfo initial set.
     * @return string gabungan komponen.
     */
    private static String joinVersions(Set<Inventory> versionInfo) {
        StringBuilder joiner = new StringBuilder();

        // Produces name/version pairs joined by single spaces, with no trailing space. For
        // example, {a 1.0, b 2} gives "a/1.0 b/2", and an empty set gives "". Pair order follows
        // the set's iteration order.
        for (Iterator<Inventory> iterator = versionInfo.iterator(); iterator.hasNext(); ) {
            Inventory inventory = iterator.next();

            joiner.append(inventory.getName())
                    .append('/')
                    .append(inventory.getVersion());
            if (iterator.hasNext()) {
                joiner.append(' ');
            }
        }

        return joiner.toString();
    }

    @Override
    public String describe() {
        // With no extra entries, the separator is skipped so no trailing space is added.
        if (heartBeat.getEntries().isEmpty()) {
            return versionList;
        }

        return versionList + ' ' + joinVersions(heartBeat.getEntries());
    }
}
