/*
 * Builds the settings window as one scrolling column: the notes-folder section, a shortcuts
 * heading and one row per KeyAction in declaration order. Each row keeps a ShortcutRecorder; while
 * it records, the row shows a bordered box that reads the next mouse press through recordChords
 * plus a cancel button, otherwise the current chord and a reassign button.
 */
package com.bradania.desktop.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.bradania.desktop.i18n.Strings
import com.bradania.desktop.keys.KeyAction
import com.bradania.zotero.ui.AppPrefs

/** The settings window: the notes folder, then the mouse shortcuts. */
@Composable
fun SettingsContent() {
    Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        NotesFolderSettings()
        SectionTitle(Strings.get("shortcuts.section"))
        // DisposableEffect(Unit) runs once when the column enters composition and disposes when it
        // leaves; the tests show that disposing ShortcutRecorderDisposable turns KeyBindings
        // recording off, so closing the window mid-recording doesn't leave chords blocked.
        DisposableEffect(Unit) { ShortcutRecorderDisposable() }
        KeyAction.entries.forEach { ShortcutRow(it) }
    }
}

@Composable
private fun ShortcutRow(action: KeyAction) {
    // remember(action) keeps one recorder across recompositions, so its recording flag survives
    // redraws.
    val recorder = remember(action) { ShortcutRecorder(action) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // For example NEXT_DOCUMENT reads its label from shortcuts.next_document.
        Text(Strings.get("shortcuts." + action.name.lowercase()), Modifier.width(180.dp))
        if (recorder.recording) {
            // Takes the next mouse press, with the modifiers held, as the new chord.
            Box(
                Modifier.size(220.dp, 40.dp).border(1.dp, MaterialTheme.colorScheme.primary)
                    .pointerInput(recorder) { awaitPointerEventScope { recordChords(recorder) } },
                contentAlignment = Alignment.Center,
            ) { Text(Strings.get("shortcuts.press")) }
            TextButton(onClick = cancelAction(recorder)) { Text(Strings.get("shortcuts.cancel")) }
        } else {
            Text(AppPrefs.keyMap.chords[action]?.text ?: Strings.get("shortcuts.none"), Modifier.width(140.dp))
            TextButton(onClick = reassignAction(recorder)) { Text(Strings.get("shortcuts.reassign")) }
        }
    }
}
