/*
 * Draws one row of a paper-card table for a lazy list. Each row has a fixed-width paper cell, then
 * one fixed-width cell for every field, then a divider. The class holds the rows and callbacks.
 * The lazy list calls invoke with an index, so every index has to fall inside items.
 */
package com.bradania.desktop.ai

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bradania.zotero.ai.PaperCardField
import com.bradania.zotero.ai.PaperCardLabels
import com.bradania.zotero.ai.PaperCardTableRow
import kotlin.enums.EnumEntries

internal class TableRowItem(
    private val items: List<PaperCardTableRow>,
    private val paperWidth: Dp,
    private val onOpenCard: (PaperCardTableRow) -> Unit,
    private val fields: EnumEntries<PaperCardField>,
    private val fieldWidth: Dp,
    private val labels: PaperCardLabels,
    private val onOpen: (PaperCardTableRow, PaperCardField, Any) -> Unit
) {
    /**
     * Takes row index from the list. An index outside items throws IndexOutOfBoundsException.
     */
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        // Top alignment keeps cells of different heights level at their top edges.
        Row(verticalAlignment = Alignment.Top) {
            PaperCell(row, Modifier.width(paperWidth), onOpenCard)
            // Columns follow the order of the enum entries, and every field gets the same
            // fieldWidth.
            fields.forEach { field ->
                Box(
                    modifier = Modifier.width(fieldWidth).padding(10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Each cell shows this row's text for the one field, in bodySmall style.
                    Sentences(row, field, labels, onOpen, MaterialTheme.typography.bodySmall)
                }
            }
        }
        // Placed after the Row so the divider lines up under the whole row.
        HorizontalDivider()
    }
}
