package app.version;

/**
 * Mengambil string versi; mengembalikan null bila kelas versinya
 * tidak tersedia saat runtime.
 */
public final class VersionLookup {

    public static String getVersionOrNull() {
        // If the v7.c_2 class is absent at runtime, this returns null rather than throwing.
        try {
            return v7.c_2.g.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
