/*
 * Sends usage signals through TelemetryDeck, each gated by AppPrefs.analyticsSharing and tagged
 * with AppPrefs.analyticsId, and mints that id once per process when none is stored.
 */
package com.bradania.zotero.observability

import com.bradania.zotero.BuildConfig
import com.bradania.zotero.ui.AppPrefs
import telemetrydeck.TelemetryDeck
import java.util.UUID

object Analytics {
    enum class Setting {
        APP_LANGUAGE, APPEARANCE, PDF_DARK, PAGE_COLOR, EINK, READING_THEME, HANDWRITING_SEARCH,
        SCROLL_MODE, DEFAULT_LAYOUT, READING_FONT_SIZE, SPLIT_DIRECTION, WATCH_FOLDER_MODE, RENAME_TEMPLATE,
    }

    enum class LibraryEmptyReason { NOT_SYNCED, NO_ITEMS }

    /**
     * The setting is sent lower-cased, for example READING_FONT_SIZE as reading_font_size.
     */
    fun settingChanged(setting: Setting, value: String) =
        signal("settingChanged", mapOf("setting" to setting.name.lowercase(), "value" to value))

    fun settingChanged(setting: Setting, value: Boolean) = settingChanged(setting, value.toString())

    /** The named band of a reading scale: below 0.9 small, up to 1.15 default, up to 1.5 large. */
    fun fontSizeBand(scale: Float): String = when {
        scale < 0.9f -> "small"
        scale <= 1.15f -> "default"
        // Edges are inclusive at the top: 1.15 is default while 1.16 is large, and 0.89 is small
        // while 0.9 is default.
        scale <= 1.5f -> "large"
        else -> "xlarge"
    }

    fun libraryEmptyShown(reason: LibraryEmptyReason) =
        signal("libraryEmptyShown", mapOf("reason" to reason.name.lowercase()))

    /** Sent only while sharing is on. */
    private fun signal(type: String, payload: Map<String, String>) {
        if (AppPrefs.analyticsSharing) TelemetryDeck.send(BuildConfig.TELEMETRYDECK_APP_ID, AppPrefs.analyticsId, type, payload)
    }
}

object AnalyticsId {
    /**
     * Reused on later calls while read() still finds nothing, so the id stays the same until
     * persisting succeeds.
     */
    private var minted: String? = null

    /** The stored id, else one minted once; persisting is retried until a read finds it. */
    fun readOrMint(read: () -> String?, persist: (String) -> Unit): String =
        read() ?: (minted ?: UUID.randomUUID().toString().also { minted = it }).also { runCatching { persist(it) } }
}
