/*
 * Suspending entry point that hands row loading to the request's own load method.
 */
package com.bradania.desktop.ai

import com.bradania.zotero.ai.PaperCardTableRow

internal suspend fun loadPaperCardTableRows(request: PaperCardTableRequest): List<PaperCardTableRow> = request.load()
