/*
 * Maps mouse chords to the main window's navigation actions, stores the map as text, and runs the
 * bound action for each chord unless recording is on.
 */
package com.bradania.desktop.keys

/** The main window's actions that a chord can run. */
enum class KeyAction { PREVIOUS_DOCUMENT, NEXT_DOCUMENT }

/** Which chord runs which action; one chord an action. */
data class KeyMap(val chords: Map<KeyAction, Chord>) {
    /**
     * with keeps each chord on at most one action, so the first match is the only one.
     */
    fun actionFor(chord: Chord): KeyAction? = chords.entries.firstOrNull { it.value == chord }?.key

    /** [action] takes [chord]; an action that had it loses it. */
    fun with(action: KeyAction, chord: Chord) = KeyMap(chords.filterValues { it != chord } + (action to chord))

    /** ACTION=button:modifiers, separated by semicolons. */
    fun encode(): String = chords.entries.joinToString(";") { "${it.key.name}=${it.value.button}:${it.value.modifiers}" }

    companion object {
        /** The mouse's back and forward buttons select the previous and the next document. */
        val factory = KeyMap(mapOf(KeyAction.PREVIOUS_DOCUMENT to Chord(3, 0), KeyAction.NEXT_DOCUMENT to Chord(4, 0)))

        /** Text that can't be decoded falls back to the factory map. */
        fun decode(text: String?): KeyMap = runCatching {
            // The factory map round-trips as PREVIOUS_DOCUMENT=3:0;NEXT_DOCUMENT=4:0; null text, a
            // missing part, a non-number or an unknown action name throws here, and the whole map
            // then falls back to the factory.
            KeyMap(text!!.split(';').associate { entry ->
                val (action, chord) = entry.split('=')
                val (button, mods) = chord.split(':').map(String::toInt)
                KeyAction.valueOf(action) to Chord(button, mods)
            })
        }.getOrDefault(factory)
    }
}

object KeyBindings {
    private var recording = false

    fun setRecording(value: Boolean) {
        recording = value
    }

    /** Runs the action that [chord] has in [map]; nothing runs while a chord is being recorded. */
    fun run(chord: Chord, map: KeyMap, perform: (KeyAction) -> Unit) {
        if (!recording) map.actionFor(chord)?.let(perform)
    }
}
