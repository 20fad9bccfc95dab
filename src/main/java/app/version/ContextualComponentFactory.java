/*
 * Builds an Inventory entry whose version is worked out when the container resolves it. It fetches
 * the Context from the container and passes it to the stored extractor, then pairs the result with
 * the fixed library name.
 */
package app.version;

import android.content.Context;

import l6.e_2;
import l6.h_2;

final class ContextualComponentFactory implements h_2 {

    private final String libraryName;
    private final VersionComponents.Extractor extractor;

    private ContextualComponentFactory(
            String libraryName,
            VersionComponents.Extractor extractor
    ) {
        this.libraryName = libraryName;
        this.extractor = extractor;
    }

    public static h_2 create(
            String libraryName,
            VersionComponents.Extractor extractor
    ) {
        return new ContextualComponentFactory(
                libraryName,
                extractor
        );
    }

    @Override
    public Object a(e_2 container) {
        // The cast assumes the container returns a Context for this key.
        Context context = (Context) container.a(Context.class);

        String version = extractor.extract(context);
        return Inventory.of(libraryName, version);
    }

}
