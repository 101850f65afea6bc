/*
 * Maps a stored raw string to its mode; null or unknown strings fall back to IMPORT_ONLY.
 */
package com.bradania.zotero.sync

enum class WatchFolderMode(val rawValue: String) {
    IMPORT_ONLY("import_only"), IMPORT_AND_RENAME("import_and_rename");

    companion object {
        fun fromRawValue(raw: String?): WatchFolderMode = entries.firstOrNull { it.rawValue == raw } ?: IMPORT_ONLY
    }
}
