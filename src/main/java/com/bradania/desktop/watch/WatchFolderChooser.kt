/*
 * Shows a modal Swing chooser that accepts only directories, opened at start, and returns the
 * selected folder; cancelling or closing the dialog returns null.
 */
package com.bradania.desktop.watch

import java.io.File
import javax.swing.JFileChooser

object WatchFolderChooser {
    /** A folder picked in a dialog that opens at [start]; null when it is cancelled. */
    fun pick(title: String, start: File): File? {
        val chooser = JFileChooser(start).apply {
            dialogTitle = title
            fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
        }
        return if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) chooser.selectedFile else null
    }
}
