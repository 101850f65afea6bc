package com.bradania.desktop.workspace

import java.io.File

/** A paper that is on disk: its key and its local PDF. */
data class OpenPaper(val key: String, val pdf: File)
