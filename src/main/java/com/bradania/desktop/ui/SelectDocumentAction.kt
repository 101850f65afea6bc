/*
 * No-argument callback that writes the bound document's id into the shared selectedId state,
 * without touching the library.
 */
package com.bradania.desktop.ui

import com.bradania.zotero.zotero.ZoteroClient.RemoteDocument

import androidx.compose.runtime.MutableState

internal class SelectDocumentAction(
    private val document: RemoteDocument,
    private val selectedId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        selectedId.value = document.id
    }
}
