/*
 * Reader settings stored as comma-separated enum names and read back leniently: unknown names are
 * dropped, a missing value gives a default, and saved orders are repaired so that every current
 * item appears exactly once.
 */
package com.bradania.desktop.reader

enum class FindTintColor { RED, YELLOW, GREEN, BLUE }

enum class ScrollDirection {
    VERTICAL, HORIZONTAL;

    companion object {
        /**
         * Null or an unknown name gives VERTICAL.
         */
        fun decode(name: String?): ScrollDirection = entries.firstOrNull { it.name == name } ?: VERTICAL
    }
}

/** Names separated by commas; unknown names are dropped. */
private inline fun <reified E : Enum<E>> names(text: String): List<E> =
    text.split(',').mapNotNull { n -> enumValues<E>().firstOrNull { it.name == n } }

enum class HideOption {
    HIGHLIGHTS, NOTES, INK, STICKIES;

    companion object {
        fun encode(options: Set<HideOption>) = options.joinToString(",") { it.name }
        /** Nothing stored means every option. */
        fun decode(text: String?): Set<HideOption> = text?.let { names<HideOption>(it).toSet() } ?: entries.toSet()
    }
}

enum class ReaderSection { ABSTRACT, OUTLINE, FIGURES, NOTES, BOOKMARKS }

object ReaderSectionOrder {
    val DEFAULT: List<ReaderSection> = ReaderSection.entries

    fun encode(order: List<ReaderSection>) = order.joinToString(",") { it.name }
    /**
     * OUTLINE,OUTLINE,NOTES decodes to OUTLINE, NOTES, then ABSTRACT, FIGURES, BOOKMARKS.
     */
    fun decode(text: String?): List<ReaderSection> = text?.let { normalize(names(it)) } ?: DEFAULT

    /** Each section once, in the given order; missing ones are appended in their default order. */
    fun normalize(order: List<ReaderSection>): List<ReaderSection> = order.distinct().let { it + (DEFAULT - it.toSet()) }
}

enum class ToolbarItem { SEARCH, HIGHLIGHT, INK, BOOKMARKS, TRANSLATE, READ_ALOUD }

data class ToolbarLayout(val order: List<ToolbarItem>, val enabled: Set<ToolbarItem>) {
    fun encodeOrder() = order.joinToString(",") { it.name }
    fun encodeEnabled() = enabled.joinToString(",") { it.name }
    /** Every item this build has, so a later build can tell which of its items are new. */
    fun encodeKnown() = ToolbarItem.entries.joinToString(",") { it.name }

    companion object {
        val factory = ToolbarLayout(ToolbarItem.entries, ToolbarItem.entries.toSet())

        /** An item missing from [known] is new since the save: it joins at its factory place, enabled. */
        fun decode(order: String?, enabled: String?, known: String?): ToolbarLayout {
            if (order == null) return factory
            val items = names<ToolbarItem>(order).distinct().toMutableList()
            // Without a known list the saved order itself counts as known, so any item missing
            // from it is treated as new.
            val knownItems = known?.let { names<ToolbarItem>(it).toSet() } ?: items.toSet()
            // Without an enabled list, every item in the saved order is enabled.
            val on = (enabled?.let { names<ToolbarItem>(it) } ?: items).toMutableSet()
            ToolbarItem.entries.forEachIndexed { i, item ->
                if (item !in knownItems) {
                    // minOf keeps the index inside the list: with the order SEARCH,INK and known
                    // SEARCH,HIGHLIGHT,INK, BOOKMARKS goes in at index 2, TRANSLATE and READ_ALOUD
                    // are appended, all three are enabled, and HIGHLIGHT stays out because it was
                    // known.
                    items.add(minOf(i, items.size), item)
                    on += item
                }
            }
            return ToolbarLayout(items, on)
        }
    }
}
