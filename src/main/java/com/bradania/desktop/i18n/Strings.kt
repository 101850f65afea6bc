/*
 * Looks up UI text in the strings resource bundle for the language chosen in AppPrefs and fills in
 * numbered placeholders.
 */
package com.bradania.desktop.i18n

import com.bradania.zotero.ui.AppPrefs
import java.util.Locale
import java.util.ResourceBundle

/** SYSTEM follows the JVM's locale; the others are the languages that ship strings. */
enum class AppLanguage(val tag: String) {
    SYSTEM(""), ENGLISH("en");

    companion object {
        /**
         * SYSTEM is excluded from matching, so null or any unknown tag gives SYSTEM.
         */
        fun fromTag(tag: String?): AppLanguage = entries.firstOrNull { it.tag == tag && it != SYSTEM } ?: SYSTEM
    }
}

object Strings {
    /** The key's text in [AppPrefs.language], English where that language lacks it; {0}, {1}… are the args. */
    fun get(key: String, vararg args: Any?): String {
        val language = AppPrefs.language
        val locale = if (language == AppLanguage.SYSTEM) Locale.getDefault() else Locale.forLanguageTag(language.tag)
        // getString throws MissingResourceException when no bundle in the lookup chain has the
        // key.
        val text = ResourceBundle.getBundle("strings", locale).getString(key)
        // Each placeholder is replaced wherever it appears: the text {0} of {1} with the args x
        // and 3 gives x of 3.
        return args.foldIndexed(text) { i, s, arg -> s.replace("{$i}", arg.toString()) }
    }
}
