package app.core;

import android.content.res.Configuration;
import android.os.LocaleList;

public abstract class LocaleUtils {

    /**
     * Copies configuration2's locales into configuration3 only when they differ from
     * configuration's. The locale field is set too so both agree.
     */
    public static void copyLocales(Configuration configuration, Configuration configuration2, Configuration configuration3) {
        LocaleList locales = configuration.getLocales();
        LocaleList locales2 = configuration2.getLocales();
        if (!compat.ObjectUtils.areEqual(locales2, locales)) {
            configuration3.setLocales(locales2);
            configuration3.locale = configuration2.locale;
        }
    }

    public static void setDefaultLocale(compat.LocaleListWrapper localeList) {
        // The platform list is rebuilt from the wrapped list's language tags.
        LocaleList.setDefault(LocaleList.forLanguageTags(localeList.delegate.toTags()));
    }

    public static void applyLocales(Configuration configuration, compat.LocaleListWrapper localeList) {
        configuration.setLocales(LocaleList.forLanguageTags(localeList.delegate.toTags()));
    }

    public static compat.LocaleListWrapper localeOf(Configuration configuration) {
        return compat.LocaleListWrapper.fromTags(configuration.getLocales().toLanguageTags());
    }

}
