/*
 * Converts locale lists between Configuration and LocaleListCompat through their comma-separated
 * language-tag strings, such as "en-US,fr-FR".
 */
package app.core;

import android.content.res.Configuration;
import android.os.LocaleList;

import androidx.core.os.LocaleListCompat;

import java.util.Objects;

public abstract class LocaleUtils {

    /**
     * Copies the second configuration's locale list and legacy locale into the third only when
     * that list differs from the first's; equal lists, including both null, leave the third
     * untouched.
     */
    public static void copyLocales(Configuration configuration, Configuration configuration2, Configuration configuration3) {
        LocaleList locales = configuration.getLocales();
        LocaleList locales2 = configuration2.getLocales();
        if (!Objects.equals(locales2, locales)) {
            configuration3.setLocales(locales2);
            configuration3.locale = configuration2.locale;
        }
    }

    /**
     * Changes the process-wide default LocaleList, not any Configuration.
     */
    public static void setDefaultLocale(LocaleListCompat localeList) {
        LocaleList.setDefault(LocaleList.forLanguageTags(localeList.toLanguageTags()));
    }

    public static void applyLocales(Configuration configuration, LocaleListCompat localeList) {
        configuration.setLocales(LocaleList.forLanguageTags(localeList.toLanguageTags()));
    }

    public static LocaleListCompat localeOf(Configuration configuration) {
        return LocaleListCompat.forLanguageTags(configuration.getLocales().toLanguageTags());
    }

}
