/*
 * Defines composable lambdas as top-level values, each created once when the file is loaded, so
 * callers pass the same instance as icon, label or button content on every call. Labels are looked
 * up in Strings by key. Decorative icons pass a null content description. The close and
 * bookmark-remove icons carry a localized description. The two RowScope lambdas place a 16dp icon
 * followed by a padded label inside a row.
 */
package com.bradania.desktop.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.outlined.BugReport
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Gesture
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bradania.desktop.i18n.Strings

/**
 * Fixed lambda instances passed as content (icons, texts, button contents)
 * to components in the reading view.
 */

internal val gestureIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Gesture, null, Modifier.size(18.dp)) }

/**
 * Strings.get runs inside the lambda body, so the label is looked up on each composition rather
 * than once when the value is created.
 */
internal val redoText: @Composable () -> Unit = { Text(Strings.get("reading.translation.redo")) }

internal val refreshIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Refresh, null, Modifier.size(18.dp)) }

internal val settingsOpenText: @Composable () -> Unit = { Text(Strings.get("reading.translation.settings.open")) }

internal val settingsIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Settings, null, Modifier.size(18.dp)) }

internal val layoutIssueReportText: @Composable () -> Unit = { Text(Strings.get("reading.layoutIssue.report")) }

internal val bugReportIcon: @Composable () -> Unit = { Icon(Icons.Outlined.BugReport, null, Modifier.size(18.dp)) }

/**
 * Uses a fixed ARGB tint instead of the surrounding content color, and is 16dp, smaller than the
 * 18dp toolbar icons.
 */
internal val bookmarkIcon: @Composable () -> Unit = { Icon(Icons.Filled.Bookmark, null, Modifier.size(16.dp), tint = Color(0xFFE8A33D)) }

/**
 * Its localized content description lets accessibility services announce the action, unlike the
 * icons that pass null.
 */
internal val bookmarkRemoveIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Close, Strings.get("reading.bookmark.remove"), Modifier.size(14.dp)) }

internal val closeIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Close, Strings.get("reading.close"), Modifier.size(18.dp)) }

/**
 * The RowScope receiver lets it fill a row-based content slot. The 6dp start padding separates the
 * label from the icon.
 */
internal val pinItemContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.PushPin, null, Modifier.size(16.dp))
    Text(Strings.get("figureSlot.pin"), modifier = Modifier.padding(start = 6.dp))
}

internal val pdfItemContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.PictureAsPdf, null, Modifier.size(16.dp))
    Text(Strings.get("reading.block.showInPdf"), modifier = Modifier.padding(start = 6.dp))
}

/**
 * Same icon and description as closeIcon, but with no size modifier, so Icon falls back to its
 * default size.
 */
internal val closeIconDefaultSize: @Composable () -> Unit = { Icon(Icons.Outlined.Close, Strings.get("reading.close")) }
