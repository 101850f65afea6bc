package com.bradania.desktop.ai

import com.bradania.desktop.workspace.OpenPaper
import com.bradania.zotero.ai.PaperCardTableRow

/**
 * Request to build a paper-card table. [load] resolves the rows when the
 * request is consumed.
 *
 * [onDisk] maps keys to the papers available on disk; empty by default.
 */
class PaperCardTableRequest(
    val load: suspend () -> List<PaperCardTableRow>,
    val onDisk: Map<String, OpenPaper> = emptyMap(),
)
