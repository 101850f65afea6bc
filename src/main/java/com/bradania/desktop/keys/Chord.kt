/*
 * Turns a mouse press into a comparable value made of a button and modifier bits, and renders it
 * as readable text such as Ctrl+Back.
 */
package com.bradania.desktop.keys

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isAltPressed
import androidx.compose.ui.input.pointer.isCtrlPressed
import androidx.compose.ui.input.pointer.isMetaPressed
import androidx.compose.ui.input.pointer.isShiftPressed

/** A mouse button (Compose's button index) with the keyboard modifiers held: Ctrl 1, Shift 2, Alt 4, Meta 8. */
data class Chord(val button: Int, val modifiers: Int) {
    /**
     * Names are listed in bit order, so button 3 with modifiers 3 reads Ctrl+Shift+Back, and an
     * unnamed button index 7 reads Button 8.
     */
    val text: String
        get() = listOf("Ctrl", "Shift", "Alt", "Meta").filterIndexed { i, _ -> modifiers and (1 shl i) != 0 }
            .plus(BUTTONS.getOrElse(button) { "Button ${button + 1}" }).joinToString("+")

    companion object {
        private val BUTTONS = listOf("Left", "Right", "Middle", "Back", "Forward")

        /** The chord of a button press; null for any other event. */
        @OptIn(ExperimentalComposeUiApi::class)
        fun of(event: PointerEvent): Chord? {
            if (event.type != PointerEventType.Press) return null
            val button = event.button ?: return null
            val keys = event.keyboardModifiers
            // Folded in the same order in which text reads the bits, so both agree.
            val mods = listOf(keys.isCtrlPressed, keys.isShiftPressed, keys.isAltPressed, keys.isMetaPressed)
                .foldIndexed(0) { i, acc, on -> if (on) acc or (1 shl i) else acc }
            return Chord(button.index, mods)
        }
    }
}
