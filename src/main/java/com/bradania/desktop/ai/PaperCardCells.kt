/*
 * Two cells shared by the comparison table and a paper's card: a clickable title that hands its
 * row to the caller, and a field's sentences, each of which calls back with the row, the field and
 * the sentence itself.
 */
package com.bradania.desktop.ai

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.bradania.zotero.ai.PaperCardField
import com.bradania.zotero.ai.PaperCardLabels
import com.bradania.zotero.ai.PaperCardTableRow

/** The paper's title; a click opens its card. */
@Composable
internal fun PaperCell(row: PaperCardTableRow, modifier: Modifier, onOpenCard: (PaperCardTableRow) -> Unit) {
    // clickable comes before padding, so the padded area around the title also takes the click.
    Text(
        row.title,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = modifier.clickable { onOpenCard(row) }.padding(10.dp),
    )
}

/** The field's sentences, each opening its paper when clicked; the empty text where there is none. */
@Composable
internal fun Sentences(
    row: PaperCardTableRow,
    field: PaperCardField,
    labels: PaperCardLabels,
    onOpen: (PaperCardTableRow, PaperCardField, Any) -> Unit,
    style: TextStyle,
) {
    // A field missing from the row's map is treated like one with no sentences and shows the empty
    // label.
    val sentences = row.sentences[field].orEmpty()
    if (sentences.isEmpty()) {
        Text(labels.empty, style = style, color = MaterialTheme.colorScheme.onSurfaceVariant)
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        sentences.forEach { Text(it, style = style, modifier = Modifier.clickable { onOpen(row, field, it) }) }
    }
}
