package items;

import java.util.Objects;

/**
 * Checks an item kind read from the wire before it is used.
 */
public final class ItemKinds {
    private ItemKinds() {
    }

    public static ItemKind resolve(ItemKind kind) {
        return Objects.requireNonNull(kind, "kind");
    }
}
