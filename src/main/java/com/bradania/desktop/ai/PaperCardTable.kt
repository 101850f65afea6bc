/*
 * Builds and shows a comparison of papers. compareRequest captures the library's listed documents,
 * a loader that turns them into table rows on the IO dispatcher, and the subset whose PDFs are on
 * disk. PaperCardTable loads the rows once per request and shows a loading line, the failure text,
 * the table, or one paper's card, with the card taking precedence while it is open. Rows and cards
 * both route sentence clicks to onOpen, which opens a paper only when the request lists it as on
 * disk.
 */
package com.bradania.desktop.ai

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.bradania.desktop.i18n.Strings
import com.bradania.desktop.library.DesktopLibrary
import com.bradania.desktop.workspace.OpenPaper
import com.bradania.zotero.ai.PaperCardField
import com.bradania.zotero.ai.PaperCardLabels
import com.bradania.zotero.ai.PaperCardTableRow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vendorai.PaperCardService

/**
 * Column widths shared by the header and the rows, so the field names line up above their cells.
 */
private val PAPER_WIDTH = 200.dp
private val FIELD_WIDTH = 240.dp

/**
 * Each field's label comes from the key card. followed by its lowercased name.
 */
fun paperCardLabels() = PaperCardLabels(
    PaperCardField.entries.associateWith { Strings.get("card." + it.name.lowercase()) },
    Strings.get("card.empty"),
)

/** The table of the library's listed documents; those with a local PDF are on disk. */
fun compareRequest(library: DesktopLibrary): PaperCardTableRequest {
    // Read once, so the request keeps the documents shown at the time of the call even if the
    // folder changes later.
    val documents = library.shown
    return PaperCardTableRequest(
        load = { withContext(Dispatchers.IO) { PaperCardService.table(documents.map { PaperCardService.Paper(it.id, it.title, it.abstract) }) } },
        onDisk = documents.filter { it.id in library.localPdfs }.associate { it.id to OpenPaper(it.id, library.pdfFile(it)) },
    )
}

/** The papers compared field by field; a paper's title opens its card, a sentence opens its paper when it is on disk. */
@Composable
fun PaperCardTable(request: PaperCardTableRequest, labels: PaperCardLabels, openPdf: (OpenPaper) -> Unit) {
    // Keyed on the request, so a new request starts with no rows, no failure and no open card.
    var rows by remember(request) { mutableStateOf<List<PaperCardTableRow>?>(null) }
    var failure by remember(request) { mutableStateOf<String?>(null) }
    var card by remember(request) { mutableStateOf<PaperCardTableRow?>(null) }
    // Loads once per request; a failure's text is kept and shown in place of the table.
    LaunchedEffect(request) {
        runCatching { loadPaperCardTableRows(request) }.onSuccess { rows = it }.onFailure { failure = it.toString() }
    }
    // The field and the sentence are ignored: any sentence opens the whole paper, and nothing
    // happens when the row's key has no PDF on disk.
    val onOpen: (PaperCardTableRow, PaperCardField, Any) -> Unit = { row, _, _ -> request.onDisk[row.key]?.let(openPdf) }
    // Copied to locals so the when below can smart-cast them to non-null.
    val loaded = rows
    val opened = card
    Column(Modifier.padding(12.dp)) {
        when {
            opened != null -> PaperCardBlocks(opened, labels, onOpen) { card = null }
            failure != null -> Text(Strings.get("compare.failed", failure), color = MaterialTheme.colorScheme.error)
            loaded == null -> Text(Strings.get("compare.loading"))
            else -> {
                Row {
                    // Leaves room above the paper column, whose cells hold the titles.
                    Spacer(Modifier.width(PAPER_WIDTH))
                    PaperCardField.entries.forEach {
                        Text(labels.names.getValue(it), Modifier.width(FIELD_WIDTH).padding(10.dp), style = MaterialTheme.typography.titleSmall)
                    }
                }
                HorizontalDivider()
                LazyColumn {
                    items(
                        loaded.size,
                        key = TableItemKey({ (it as PaperCardTableRow).key }, loaded),
                        contentType = TableItemContentType(TableNullContentType, loaded),
                    ) { index ->
                        TableRowItem(loaded, PAPER_WIDTH, { card = it }, PaperCardField.entries, FIELD_WIDTH, labels, onOpen).invoke(this, index)
                    }
                }
            }
        }
    }
}

/** A paper's card: a heading per field, then its sentences. */
@Composable
private fun PaperCardBlocks(
    row: PaperCardTableRow,
    labels: PaperCardLabels,
    onOpen: (PaperCardTableRow, PaperCardField, Any) -> Unit,
    onBack: () -> Unit,
) {
    TextButton(onClick = onBack) { Text(Strings.get("compare.back")) }
    Text(row.title, style = MaterialTheme.typography.titleLarge)
    // Each field becomes two items, its heading and then its sentences: a field F gives (F, true)
    // followed by (F, false).
    val blocks = PaperCardField.entries.flatMap { listOf(it to true, it to false) }
    LazyColumn {
        items(blocks.size, key = BlocksItemKey({ it!! }, blocks), contentType = BlocksItemContentType(BlocksNullContentType, blocks)) { i ->
            val (field, heading) = blocks[i]
            if (heading) {
                Text(
                    labels.names.getValue(field),
                    Modifier.padding(top = 12.dp, bottom = 4.dp).semantics(properties = BlocksHeadingSemantics),
                    style = MaterialTheme.typography.titleMedium,
                )
            } else {
                Sentences(row, field, labels, onOpen, MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
