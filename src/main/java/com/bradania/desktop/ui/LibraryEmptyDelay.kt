package com.bradania.desktop.ui

import com.bradania.desktop.library.DesktopLibrary
import com.bradania.zotero.observability.Analytics

import kotlinx.coroutines.delay

/**
 * Unless the library is still loading, waits 3s and then logs why the library list is empty:
 * never synced, or synced without items.
 */
internal suspend fun showLibraryEmptyAfterDelay(loading: Boolean, library: DesktopLibrary) {
    if (loading) return
    // delay suspends, so cancelling the caller within 3s skips the log.
    delay(3_000)
    Analytics.libraryEmptyShown(
        when {
            // A null lastSyncedIso counts as never synced.
            library.lastSyncedIso == null -> Analytics.LibraryEmptyReason.NOT_SYNCED
            else -> Analytics.LibraryEmptyReason.NO_ITEMS
        },
    )
}
