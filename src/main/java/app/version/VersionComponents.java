/*
 * Registers Inventory entries with the container. component wraps a name and version that are
 * already known, while contextComponent leaves the version to an Extractor run on the Context.
 */
package app.version;

import android.content.Context;

import l6.d_2;
import l6.q_2;

public class VersionComponents {

    public static d_2<?> component(
            String libraryName,
            String version
    ) {
        return d_2.g(
                Inventory.of(
                        libraryName,
                        version
                ),
                Inventory.class
        );
    }

    public static d_2<?> contextComponent(
            String libraryName,
            Extractor<Context> extractor
    ) {
        return d_2.h(Inventory.class)
                .b(q_2.i(Context.class))
                .f(ContextualComponentFactory.create(
                        libraryName,
                        extractor
                ))
                .d();
    }

    /**
     * Maps an input, such as a Context, to a version string.
     */
    public interface Extractor<T> {

        String extract(T input);

    }

}
