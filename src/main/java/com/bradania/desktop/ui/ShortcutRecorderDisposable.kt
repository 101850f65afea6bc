package com.bradania.desktop.ui

import androidx.compose.runtime.DisposableEffectResult

import com.bradania.desktop.keys.KeyBindings

/**
 * Turns recording off once the shortcut settings panel leaves composition.
 */
@Suppress("ktlint:standard:function-naming")
internal fun ShortcutRecorderDisposable(): DisposableEffectResult {
    return object : DisposableEffectResult {
        override fun dispose() {
            // This runs when the effect leaves composition, so recording does not stay on after
            // the panel is gone.
            KeyBindings.setRecording(false)
        }
    }
}
