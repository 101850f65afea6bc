/*
 * No-argument callback that stores the whole bound document in the shared collectionFor state,
 * without touching the library.
 */
package com.bradania.desktop.ui

import com.bradania.zotero.zotero.ZoteroClient.RemoteDocument

import androidx.compose.runtime.MutableState

internal class ShowCollectionAction(
    private val document: RemoteDocument,
    private val collectionFor: MutableState<RemoteDocument?>,
) : () -> Unit {
    override fun invoke() {
        collectionFor.value = document
    }
}
