/*
 * Holds the one hint on screen as Compose state; offer() shows a hint only the first time, adding
 * its name to AppPrefs.hintsSeen, so after dismiss() a later offer of it returns early.
 */
package com.bradania.desktop.ui.help

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.bradania.zotero.help.HintId
import com.bradania.zotero.ui.AppPrefs

object HintCenter {
    /** The hint the window shows; null when none. */
    var current by mutableStateOf<HintId?>(null)
        private set

    /** Shows [id] once, never while hints are disabled, and records it as seen. */
    fun offer(id: HintId) {
        if (AppPrefs.hintsDisabled || id.name in AppPrefs.hintsSeen) return
        current = id
        AppPrefs.updateHintsSeen(AppPrefs.hintsSeen + id.name)
    }

    fun dismiss() {
        current = null
    }
}
