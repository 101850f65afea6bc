/*
 * Composes the main window from DesktopLibrary state. It shows a search row with Sync, Compare and
 * Settings buttons and a status line, an optional hint bar, a folder list, and the current
 * folder's documents filtered by the search text. Per-document edits go through small action
 * objects bound to the library, and a row's menu opens the folder picker by storing its document
 * in collectionFor. A pointer loop over the whole window turns mouse presses into chords and steps
 * the selection through the filtered list.
 */
package com.bradania.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.bradania.desktop.i18n.Strings
import com.bradania.desktop.keys.Chord
import com.bradania.desktop.keys.KeyAction
import com.bradania.desktop.keys.KeyBindings
import com.bradania.desktop.library.DesktopLibrary
import com.bradania.desktop.ui.help.HintCenter
import com.bradania.zotero.ui.AppPrefs
import com.bradania.zotero.zotero.ZoteroClient.RemoteDocument
import kotlinx.coroutines.launch

/** The main window: folders, the current folder's documents with their actions, search and sync. */
@Composable
fun LibraryWindow(library: DesktopLibrary, onSettings: () -> Unit, onCompare: () -> Unit) {
    // Used by the Sync button to run the suspending sync outside composition.
    val scope = rememberCoroutineScope()
    // Kept as a MutableState object rather than a delegate, so it can be handed to
    // SelectDocumentAction and read inside the pointer loop.
    val selectedId = remember { mutableStateOf<String?>(null) }
    // Holds the document whose folder picker is open; null closes the dialog.
    val collectionFor = remember { mutableStateOf<RemoteDocument?>(null) }
    var query by remember { mutableStateOf("") }
    // A document matches when its title or any creator contains the trimmed query, ignoring case,
    // so the query sil matches the creator Silva, Ana.
    val shown = library.shown.filter { d -> (d.creators + d.title).any { it.contains(query.trim(), ignoreCase = true) } }
    // Remembered per library, so the same action object lives across recompositions.
    val star = remember(library) { ToggleStarAction(library) }
    // Each mouse press runs the action its chord has in the key map.
    val chords = Modifier.pointerInput(shown) {
        awaitPointerEventScope {
            while (true) {
                // Moves, releases and presses without a button are skipped.
                val chord = Chord.of(awaitPointerEvent()) ?: continue
                KeyBindings.run(chord, AppPrefs.keyMap) { action ->
                    val i = shown.indexOfFirst { it.id == selectedId.value }
                    // With no selection in the list, either action picks the first document;
                    // otherwise the selection steps by one, and getOrNull makes a step past either
                    // end do nothing, as with PREVIOUS_DOCUMENT on the first row.
                    val step = if (action == KeyAction.NEXT_DOCUMENT) 1 else -1
                    (if (i < 0) shown.firstOrNull() else shown.getOrNull(i + step))?.let { SelectDocumentAction(it, selectedId)() }
                }
            }
        }
    }
    // The pointer modifier sits before the padding, so presses in the padding are seen too.
    Column(Modifier.fillMaxSize().then(chords).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                query,
                onValueChange = {
                    query = it
                    offerCrossSearchHint()
                },
                placeholder = { Text(Strings.get("library.search")) },
                singleLine = true,
            )
            // Disabled while loading, so this button never starts a second sync while one is
            // running.
            Button(onClick = { scope.launch { library.sync() } }, enabled = !library.loading) { Text(Strings.get("library.sync")) }
            Button(onClick = onCompare) { Text(Strings.get("compare.open")) }
            Button(onClick = onSettings) { Text(Strings.get("settings.open")) }
            // A running sync takes priority, then an error, then the last sync time; before any
            // sync the line is empty.
            Text(
                when {
                    library.loading -> Strings.get("library.syncing")
                    library.error != null -> Strings.get("library.error", library.error)
                    else -> library.lastSyncedIso?.let { Strings.get("library.synced", it) }.orEmpty()
                },
                color = if (library.error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The bar appears while HintCenter has a current hint, whose text key is hint. followed by
        // its lowercased name.
        HintCenter.current?.let {
            Row(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.secondaryContainer).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(Strings.get("hint." + it.name.lowercase()), Modifier.weight(1f))
                TextButton(onClick = HintCenter::dismiss) { Text(Strings.get("reading.close")) }
            }
        }
        Row {
            Column(Modifier.width(200.dp)) {
                // The All entry clears the folder, which makes shown cover every document.
                FolderItem(Strings.get("library.all"), library.currentFolder == null) { library.currentFolder = null }
                library.folders.forEach { f -> FolderItem(f.name, library.currentFolder == f) { library.currentFolder = f } }
            }
            // Checked on the whole library, not the filtered list, so a search with no matches
            // shows no empty message.
            if (library.documents.isEmpty()) {
                Text(Strings.get("library.empty"), Modifier.padding(16.dp))
                // Keyed on loading, so the effect restarts each time a sync starts or ends.
                LaunchedEffect(library.loading) { showLibraryEmptyAfterDelay(library.loading, library) }
            }
            LazyColumn {
                // Keyed by id, so each row's menu state follows its document when the list
                // changes.
                items(shown, key = { it.id }) { doc ->
                    Row(
                        Modifier.fillMaxWidth()
                            .background(if (doc.id == selectedId.value) MaterialTheme.colorScheme.primaryContainer else Color.Transparent)
                            .clickable(onClick = SelectDocumentAction(doc, selectedId)).padding(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The icon reflects the starred tag; a click goes through the remembered
                        // star action.
                        val starred = DesktopLibrary.STARRED in doc.tags
                        IconButton(onClick = { star(doc) }) {
                            Icon(if (starred) Icons.Filled.Star else Icons.Outlined.StarBorder, Strings.get("library.star"))
                        }
                        Column(Modifier.weight(1f)) {
                            // Titles of documents without the read tag are bold.
                            val read = DesktopLibrary.READ in doc.tags
                            Text(doc.title, fontWeight = if (read) FontWeight.Normal else FontWeight.Bold)
                            // Last names are the text before each creator's comma, followed by the
                            // date: Silva, Ana and Ng, Li with 2021 give Silva · Ng · 2021.
                            Text(
                                (doc.creators.map { it.substringBefore(',') } + doc.date).joinToString(" · "),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        DocumentMenu(library, doc, collectionFor)
                    }
                }
            }
        }
    }
    // Picking a folder adds the document to it and closes the dialog; dismissing closes it without
    // a change.
    collectionFor.value?.let { doc ->
        Dialog(onDismissRequest = { collectionFor.value = null }) {
            Surface(Modifier.width(320.dp), shape = MaterialTheme.shapes.medium) {
                Column(Modifier.padding(16.dp)) {
                    SectionTitle(Strings.get("picker.title"))
                    CollectionPickerContent(library.folders) {
                        library.addToCollection(doc, it)
                        collectionFor.value = null
                    }
                }
            }
        }
    }
}

/**
 * Bold marks the selected folder.
 */
@Composable
private fun FolderItem(name: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        name,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(8.dp),
    )
}

/**
 * Each row has its own menu with its own open flag.
 */
@Composable
private fun DocumentMenu(library: DesktopLibrary, doc: RemoteDocument, collectionFor: MutableState<RemoteDocument?>) {
    var open by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { open = true }) { Icon(Icons.Outlined.MoreVert, Strings.get("library.menu")) }
        DropdownMenu(open, onDismissRequest = { open = false }) {
            // Every item closes the menu before it runs its action.
            @Composable
            fun item(key: String, action: () -> Unit, icon: (@Composable () -> Unit)? = null) =
                DropdownMenuItem(text = { Text(Strings.get(key)) }, leadingIcon = icon, onClick = {
                    open = false
                    action()
                })
            item("menu.copyBibtex", CopyBibTeXAction(library, doc))
            item("menu.copyKey", CopyCitationKeyAction(library, doc))
            val read = DesktopLibrary.READ in doc.tags
            // The item flips the current read state; the checkbox has no handler of its own, so
            // clicks reach the item.
            item("menu.read", { SetReadAction(library, doc)(!read) }) { Checkbox(read, onCheckedChange = null) }
            item("menu.addToCollection", ShowCollectionAction(doc, collectionFor))
            // Shown only inside a folder, matching removeFromCollection, which does nothing
            // without one.
            if (library.currentFolder != null) item("menu.removeFromCollection", RemoveFromCollectionAction(library, doc))
            // Shown only for documents whose PDF was found on disk.
            if (doc.id in library.localPdfs) item("menu.removeLocalPdf", RemoveLocalPdfAction(library, doc))
            item("menu.trash", MoveToTrashAction(library, doc))
        }
    }
}
