/*
 * Tests the notes-folder export and its settings section, then the shortcut recorder and
 * KeyBindings. Each instance points bradania.data at a fresh temp folder before AppPrefs.init.
 */
package com.bradania.desktop.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import com.bradania.desktop.appContext
import com.bradania.desktop.export.NotesFolder
import com.bradania.desktop.keys.Chord
import com.bradania.desktop.keys.KeyAction
import com.bradania.desktop.keys.KeyBindings
import com.bradania.desktop.keys.KeyMap
import com.bradania.zotero.ui.AppPrefs
import com.bradania.zotero.zotero.ZoteroClient.RemoteDocument
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class SettingsTest {
    private val dir = Files.createTempDirectory("settings").toFile().also {
        System.setProperty("bradania.data", it.path)
        AppPrefs.init(appContext)
    }

    /**
     * Builds a RemoteDocument with only id, title and notes set.
     */
    private fun doc(id: String, title: String, vararg notes: String) =
        RemoteDocument(id, 1, "book", title, emptyList(), "", "", emptyMap(), emptyList(), emptyList(), notes.toList())

    @Test
    fun choosingAFolderWritesTheNotes() {
        // Notes are handed over before a folder is chosen, and choosing then writes them. The
        // colon in the title becomes an underscore in the file name, the HTML note becomes
        // Markdown, and B, with no notes, gets no file.
        NotesFolder.write(listOf(doc("A", "First: paper", "<p>One &amp; <b>two</b></p>"), doc("B", "No notes")))
        NotesFolder.choose(File(dir, "notes").apply { mkdir() })
        assertEquals(listOf("First_ paper.md"), File(dir, "notes").list()!!.toList())
        assertEquals("# First: paper\n\nOne & **two**\n", File(dir, "notes/First_ paper.md").readText())
        assertEquals(NotesFolder.Status.Written("First_ paper.md"), NotesFolder.status)
        NotesFolder.stop()
        // stop() clears the chosen folder.
        assertEquals(null, NotesFolder.folder)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun sectionShowsEachStatus() = runComposeUiTest {
        val folder = File(dir, "gone").apply { mkdir() }
        setContent { NotesFolderSettings() }
        NotesFolder.write(listOf(doc("A", "Paper", "note")))
        NotesFolder.choose(folder)
        onNodeWithText("Last written: Paper.md").assertExists()
        // Replacing Paper.md with a directory makes the next write fail.
        File(folder, "Paper.md").apply { delete(); mkdir() }
        NotesFolder.write(listOf(doc("A", "Paper", "note")))
        onNodeWithText("The notes couldn't be written.").assertExists()
        // Removing the folder gives the not-found status.
        folder.deleteRecursively()
        NotesFolder.write(listOf(doc("A", "Paper", "note")))
        onNodeWithText("The notes folder can't be found.").assertExists()
        NotesFolder.stop()
        onNodeWithText("No folder chosen").assertExists()
    }

    @Test
    fun recordingAChordSavesItAndCancelDoesNot() {
        val recorder = ShortcutRecorder(KeyAction.NEXT_DOCUMENT)
        // The handlers are plain functions, so they can be called without a UI; after cancel the
        // chord must leave the factory map unchanged.
        reassignAction(recorder)()
        cancelAction(recorder)()
        recorder.onChord(Chord(2, 1))
        assertEquals(KeyMap.factory, AppPrefs.keyMap)
        reassignAction(recorder)()
        recorder.onChord(Chord(2, 1))
        assertEquals(Chord(2, 1), AppPrefs.keyMap.chords[KeyAction.NEXT_DOCUMENT])
        assertFalse(recorder.recording)
    }

    @Test
    fun chordRunsItsActionExceptWhileRecording() {
        val ran = mutableListOf<KeyAction>()
        // Only this first chord should run, since the second arrives while recording and Chord(0,
        // 0) adds nothing after disposing.
        KeyBindings.run(Chord(3, 0), KeyMap.factory) { ran += it }
        KeyBindings.setRecording(true)
        KeyBindings.run(Chord(4, 0), KeyMap.factory) { ran += it }
        ShortcutRecorderDisposable().dispose()
        KeyBindings.run(Chord(0, 0), KeyMap.factory) { ran += it }
        assertEquals(listOf(KeyAction.PREVIOUS_DOCUMENT), ran)
        // An entry whose chord text is x is expected to decode to KeyMap.factory.
        assertEquals(KeyMap.factory, KeyMap.decode("NEXT_DOCUMENT=x"))
    }
}
