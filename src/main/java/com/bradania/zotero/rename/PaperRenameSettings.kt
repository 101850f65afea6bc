/*
 * Holds the renaming options and chooses a default filename template by locale: year first for
 * Japanese, Chinese and Korean, author first otherwise.
 */
package com.bradania.zotero.rename

import java.util.Locale

data class PaperRenameSettings(val template: String, val networkLookupEnabled: Boolean, val asciiOnly: Boolean)

object PaperFilenameDefaults {
    /** East Asian locales lead with the year; the others with the author. */
    fun template(locale: Locale): String =
        if (locale.language in setOf("ja", "zh", "ko")) "{year}_{author}_{title}" else "{author} {year} - {title}"
}
