/*
 * Switches the UI language by reflection. For a table class and a language code, it loads the
 * class named after the table plus "Impl_" and the upper-case code. It then creates an instance so
 * that the constructor rewrites the shared static strings. A failed lookup falls back to the
 * English class, and LoadStrings applies one code to several table classes in turn.
 */
package shared.onyx.lang;

import shared.onyx.util.Logger;

public class StringTableManager {

    static Class findLanguageClass(final Class languageClass, final String lang) {
        // A null code counts as English. For example, "es" becomes "ES", so for
        // shared.onyx.langjava.StringTable the name built below is
        // shared.onyx.langjava.StringTableImpl_ES.
        final String langCode = lang == null ? "EN" : lang.toUpperCase();
        final String languageImpl = languageClass.getName()
                + "Impl_" + langCode;
        try {
            Logger.writeLine("Load class: " + languageImpl);
            final Class firstRequestedClass = Class.forName(languageImpl);
            return firstRequestedClass;
        } catch (final Exception e) {
            Logger.logError("Loading class '" + languageImpl + "' failed!");
        }
        // fall back to English
        if (!"EN".equals(langCode)) {
            // Recurses at most once, because the second call passes "EN" and so ends in the else
            // branch.
            return findLanguageClass(languageClass, "EN");
        } else {
            return null;//No class found for english!
        }
    }

    public static boolean loadLanguage(final Class languageClass, final String lang) {
        try {
            if (lang.equalsIgnoreCase("de")) {
                // Da haben wir schon den richtigen drin:
                return true;
            }
            final Class cls = findLanguageClass(languageClass, lang);
            Logger.writeLine("languageClass: " + cls);
            cls.newInstance();
            // The strings are set in the constructor, so an instance has to be created.
            return true;
        } catch (final Exception e) {
            Logger.logError("Failed loading languageClass: " + languageClass + " lang: " + lang + " " + e);
            // Every failure ends here, including a null lang (equalsIgnoreCase throws on it) and a
            // null class returned by findLanguageClass.
            return false;
        }
    }

    public static class LoadStrings {

        public LoadStrings(final String lang, final Class[] languages) {
            for (final Class language : languages) {
                if (language != null) {
                    loadLanguage(language, lang);
                }
            }
        }

        public LoadStrings(final String lang, final Class language, final Class language2) {
            this(lang, new Class[]{language, language2});
        }
    }
}
