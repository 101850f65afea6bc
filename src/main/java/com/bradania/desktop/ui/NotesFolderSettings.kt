/*
 * Shows the Notes folder setting, read from NotesFolder's folder and status as the section
 * composes. The buttons call NotesFolder.stop, or open WatchFolderChooser.pick and then call
 * NotesFolder.choose with the picked folder. Below the buttons, a footnote shows the last write
 * status, followed by a fixed footer.
 */
package com.bradania.desktop.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bradania.desktop.export.NotesFolder
import com.bradania.desktop.i18n.Strings
import com.bradania.desktop.watch.WatchFolderChooser

/**
 * The Settings "Notes folder" section: the chosen folder with buttons to stop or change it,
 * followed by the last write status reported by [NotesFolder] and the section footer.
 */
@Composable
fun NotesFolderSettings() {
    // The folder is read once so every branch below sees the same value. Null means no folder is
    // chosen: the placeholder text is shown, the stop button is hidden and the other button reads
    // "choose".
    val folder = NotesFolder.folder

    SectionTitle(Strings.get("notesFolder.section"))

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = folder?.toString() ?: Strings.get("watch.folder.none"),
            style = MaterialTheme.typography.bodyLarge,
            // A path can be long: wrap to at most two lines and ellipsize the rest.
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            color =
                if (folder == null) MaterialTheme.colorScheme.onSurfaceVariant
                else MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f),
        )
        // Stopping is offered only while a folder is set.
        if (folder != null) {
            TextButton(onClick = NotesFolder::stop) { Text(Strings.get("notesFolder.stop")) }
        }
        // When pick returns null, choose is not called, so the current folder stays as it is.
        OutlinedButton(
            onClick = {
                val picked =
                    WatchFolderChooser.pick(
                        Strings.get("notesFolder.section"),
                        // Start in the current folder, or in Documents when none is chosen.
                        folder ?: NotesFolderStart.documents(),
                    )
                if (picked != null) NotesFolder.choose(picked)
            }
        ) {
            Text(
                Strings.get(
                    when (folder) {
                        null -> "watch.folder.choose"
                        else -> "watch.folder.change"
                    }
                )
            )
        }
    }

    // Status of the last write, then the section footer.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // A Written status puts its name into the message. Unavailable and Failed are shown in the
        // error color. A null status adds no line, so only the footer appears.
        when (val status = NotesFolder.status) {
            is NotesFolder.Status.Written ->
                SettingsFootnote(
                    Strings.get("notesFolder.written", status.name),
                )

            NotesFolder.Status.Unavailable ->
                SettingsFootnote(Strings.get("notesFolder.unavailable"), error = true)

            NotesFolder.Status.Failed ->
                SettingsFootnote(Strings.get("notesFolder.failed"), error = true)

            null -> Unit
        }
        SettingsFootnote(Strings.get("notesFolder.footer"))
    }
}

/**
 * Gives every footnote the small body style. The error flag switches only the color, from
 * onSurfaceVariant to error.
 */
@Composable
private fun SettingsFootnote(text: String, error: Boolean = false) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color =
            if (error) MaterialTheme.colorScheme.error
            else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
