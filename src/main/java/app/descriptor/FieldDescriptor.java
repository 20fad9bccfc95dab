/*
 * Pairs a field name with an untyped property map under value equality: two descriptors are equal
 * when both the name and the map are equal, and the hash combines the two.
 */
package app.descriptor;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
    public final String name;
    public final Map properties;

    public FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FieldDescriptor)) return false;

        FieldDescriptor other = (FieldDescriptor) o;
        return name.equals(other.name) &&
                properties.equals(other.properties);
    }

    @Override
    public final int hashCode() {
        // Example: a name hashing to 2 with an empty map, whose hash is 0, gives 62.
        return (31 * name.hashCode()) + properties.hashCode();
    }

    public static FieldDescriptor withName(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @Override
    public final String toString() {
        // Only the map's values are printed, not its keys.
        return "FieldDescriptor{" +
                "name=" + name +
                ", properties=" + properties.values() +
                '}';
    }
}
