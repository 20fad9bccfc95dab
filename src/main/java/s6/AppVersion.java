/*
 * Represents the fixed version 1.7.10 as one packed int, so instances order, compare equal and
 * hash by that int alone.
 */
package s6;

public final class AppVersion implements Comparable {
    public final int code;

    public AppVersion() {
        // The range check tests constants and always passes; the packed code is 65536 + 1792 + 10
        // = 67338.
        if (!(1 <= 255 && 7 <= 255 && 10 <= 255))
            throw new IllegalArgumentException("Version components are out of range: 1.7.10".toString());
        // major << 16 | minor << 8 | patch
        code = (1 << 16) + (7 << 8) + 10;
    }

    @Override
    public final int compareTo(Object o) {
        AppVersion other = (AppVersion) o;
        // Every instance holds 67338, so this difference is always 0.
        return code - other.code;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        AppVersion ver = o instanceof AppVersion ? (AppVersion) o : null;
        if (ver == null) return false;
        return code == ver.code;
    }

    @Override
    public final int hashCode() {return code;}

    @Override
    public final String toString() {return "1.7.10";}

    public static final AppVersion CURRENT = new AppVersion();
}
