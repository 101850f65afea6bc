/*
 * Marks the receiving semantics node as a heading, shared as one stateless instance.
 */
package com.bradania.desktop.ai

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading

internal object BlocksHeadingSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.heading()
    }
}
