/*
 * Passes the cross-search hint id to HintCenter.offer and does nothing else.
 */
package com.bradania.desktop.ui

import com.bradania.desktop.ui.help.HintCenter
import com.bradania.zotero.help.HintId

internal fun offerCrossSearchHint() {
    HintCenter.offer(HintId.CROSS_SEARCH)
}
