package com.bradania.desktop.ui

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

import com.bradania.desktop.keys.Chord

/**
 * Reads pointer events in the initial pass. Each event that forms a chord
 * is consumed so children don't see it, then handed to [recorder].
 */
internal suspend fun AwaitPointerEventScope.recordChords(recorder: ShortcutRecorder) {
    // The loop has no exit and ends only when the enclosing coroutine is cancelled.
    while (true) {
        // Initial pass lets this parent see each event before its children do, so a chord can be
        // taken before a child acts on it.
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val chord = Chord.of(event) ?: continue
        // Events that form no chord were skipped above and stay unconsumed, so only chord events
        // are hidden from children.
        event.changes.forEach { it.consume() }
        recorder.onChord(chord)
    }
}

/** Action that restarts recording through [ShortcutRecorder.reassign]. */
internal fun reassignAction(recorder: ShortcutRecorder): () -> Unit = recorder::reassign

/** Action that leaves recording through [ShortcutRecorder.cancel]. */
internal fun cancelAction(recorder: ShortcutRecorder): () -> Unit = recorder::cancel
