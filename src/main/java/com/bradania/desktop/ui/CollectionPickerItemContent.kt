/*
 * Renders the given folders as a lazily built vertical list, one text row per folder showing its
 * name, and clicking a row hands that folder to onPick.
 */
package com.bradania.desktop.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bradania.zotero.zotero.ZoteroClient

@Composable
internal fun CollectionPickerContent(
    folders: List<ZoteroClient.RemoteFolder>,
    onPick: (ZoteroClient.RemoteFolder) -> Unit,
) {
    LazyColumn {
        // An empty folders list renders no rows; since clickable follows fillMaxWidth and precedes
        // padding, the full row width, padding included, responds to clicks.
        items(folders) { folder ->
            Text(
                folder.name,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onPick(folder) }
                    .padding(vertical = 10.dp, horizontal = 4.dp),
            )
        }
    }
}
