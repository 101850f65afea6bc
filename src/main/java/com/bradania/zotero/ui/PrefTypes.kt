/*
 * Defines the value types that preferences store, with string forms for page colours and window
 * bounds.
 */
package com.bradania.zotero.ui

enum class Appearance { SYSTEM, LIGHT, DARK }

enum class SplitRestore { REMEMBER_COMPANION, ALWAYS_SINGLE }

enum class ShelfCardActivation { ACTIVE_PANE, OTHER_PANE }

enum class PageColor(val rawValue: String) {
    /**
     * For example SEPIA.changeWord(PAPER) is "sepia" and SEPIA.changeWord(SEPIA) is null.
     */
    PAPER("paper"), WHITE("white"), SEPIA("sepia"), GRAY("gray");

    /** The word reported when the colour changes from [previous]; null when nothing changed. */
    fun changeWord(previous: PageColor): String? = rawValue.takeIf { previous != this }

    companion object {
        fun fromRaw(raw: String?): PageColor = entries.firstOrNull { it.rawValue == raw } ?: PAPER
    }
}

data class PdfPageLook(val darkPdfPages: Boolean, val pageColor: PageColor)

data class WindowBounds(val x: Int, val y: Int, val width: Int, val height: Int) {
    fun encode() = "$x,$y,$width,$height"

    companion object {
        /** Four integers with a positive size, else null. */
        fun parse(text: String): WindowBounds? {
            // The return inside map leaves parse itself, so one non-number, as in "1,x,3,4", makes
            // the whole result null.
            val v = text.split(',').map { it.trim().toIntOrNull() ?: return null }
            // Zero or negative width or height is refused.
            if (v.size != 4 || v[2] <= 0 || v[3] <= 0) return null
            return WindowBounds(v[0], v[1], v[2], v[3])
        }
    }
}
