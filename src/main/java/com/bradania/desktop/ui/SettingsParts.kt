/*
 * Supplies small pieces of the settings screen: the folder a notes-folder picker starts in, a
 * section heading, and ShortcutRecorder, which keeps one action's recording flag as Compose state
 * and mirrors every change into KeyBindings.setRecording so the two always agree.
 */
package com.bradania.desktop.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.bradania.desktop.keys.Chord
import com.bradania.desktop.keys.KeyAction
import com.bradania.desktop.keys.KeyBindings
import com.bradania.zotero.ui.AppPrefs
import java.io.File

object NotesFolderStart {
    /** The user's Documents folder, or the home folder where there is none. */
    fun documents(): File = File(System.getProperty("user.home")).let { home ->
        File(home, "Documents").takeIf { it.isDirectory } ?: home
    }
}

@Composable
fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
}

/** Records a new chord for [action]: reassign() starts, the next chord is saved, cancel() leaves the map as it was. */
class ShortcutRecorder(val action: KeyAction) {
    var recording by mutableStateOf(false)
        private set

    fun reassign() = set(true)
    fun cancel() = set(false)

    fun onChord(chord: Chord) {
        // A chord that arrives when not recording, such as after cancel(), leaves the key map
        // untouched.
        if (!recording) return
        AppPrefs.updateKeyMap(AppPrefs.keyMap.with(action, chord))
        set(false)
    }

    /**
     * The only writer of recording, since its setter is private.
     */
    private fun set(value: Boolean) {
        recording = value
        KeyBindings.setRecording(value)
    }
}
