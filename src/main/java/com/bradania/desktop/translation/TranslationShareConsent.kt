/*
 * Stores one yes-or-no answer in the translation preferences and reports null until an answer has
 * been saved.
 */
package com.bradania.desktop.translation

import android.content.Context
import com.bradania.desktop.appContext

object TranslationShareConsent {
    private const val KEY = "share_upload_consent"
    /**
     * Fetched on every access rather than held.
     */
    private val prefs get() = appContext.getSharedPreferences("translation", Context.MODE_PRIVATE)

    /** Null until the user has answered. */
    val current: Boolean? get() = if (prefs.contains(KEY)) prefs.getBoolean(KEY, false) else null

    fun update(value: Boolean) {
        prefs.edit().putBoolean(KEY, value).apply()
    }
}
