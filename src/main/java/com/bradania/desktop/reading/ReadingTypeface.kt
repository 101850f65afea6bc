/*
 * Holds the reading font family and line spacing with a default, and turns an older saved scale
 * into one relative to the system text factor.
 */
package com.bradania.desktop.reading

data class ReadingTypeface(val family: Family, val lineSpacing: LineSpacing) {
    enum class Family { STANDARD, SERIF, MONOSPACE }
    enum class LineSpacing { COMPACT, STANDARD, RELAXED }

    companion object {
        val DEFAULT = ReadingTypeface(Family.STANDARD, LineSpacing.STANDARD)
    }
}

/**
 * A scale of 1.5 saved with a factor of 1.25 becomes 1.2; a factor of zero or less leaves the
 * scale unchanged.
 */
object ReadingScale {
    /** A scale saved while it still held the system's text factor, made relative to that factor. */
    fun migrated(scale: Float, factor: Float): Float = if (factor > 0f) scale / factor else scale
}
