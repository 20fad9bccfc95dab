/*
 * Stateless singleton that builds LibraryVersionInfo from the container's Inventory set and a new
 * AvatarPicker; LibraryVersionInfo.component registers it.
 */
package app.version;

import l6.e_2;
import l6.h_2;

final class VersionComponentFactory implements h_2 {

    private static final VersionComponentFactory INSTANCE = new VersionComponentFactory();

    private VersionComponentFactory() {
    }

    public static h_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object a(e_2 container) {
        return new LibraryVersionInfo(
                container.d(Inventory.class),
                AvatarPicker.create()
        );
    }
}
