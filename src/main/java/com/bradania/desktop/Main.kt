/*
 * Starts the desktop program: it prepares preferences, builds a library client from system
 * properties, starts one sync, and then composes up to three windows from shared Compose state.
 * The main window gets two callbacks, one setting settingsOpen and one building a comparison
 * request from the documents then listed. The settings and comparison windows exist only while
 * their state is set, and closing one clears that state. Closing the main window saves its bounds
 * before the program exits.
 */
package com.bradania.desktop

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.bradania.desktop.ai.PaperCardTable
import com.bradania.desktop.ai.PaperCardTableRequest
import com.bradania.desktop.ai.compareRequest
import com.bradania.desktop.ai.paperCardLabels
import com.bradania.desktop.i18n.Strings
import com.bradania.desktop.library.DesktopLibrary
import com.bradania.desktop.ui.LibraryWindow
import com.bradania.desktop.ui.SettingsContent
import com.bradania.zotero.BuildConfig
import com.bradania.zotero.ui.AppPrefs
import com.bradania.zotero.ui.WindowBounds
import com.bradania.zotero.zotero.ZoteroClient
import java.awt.Desktop
import java.io.File

/** The data folder: -Dbradania.data, else .bradania-zotero in the home folder. */
val dataDir: File by lazy {
    // Created on first access; -Dbradania.data, when set, wins over the home folder.
    File(System.getProperty("bradania.data") ?: File(System.getProperty("user.home"), ".bradania-zotero").path).apply { mkdirs() }
}

/**
 * The context that NotesFolder and TranslationShareConsent open their preferences from.
 */
val appContext by lazy { Context(dataDir) }

fun main() {
    // Initialized before anything else here, since the window bounds, the language and the key map
    // are all read from AppPrefs.
    AppPrefs.init(appContext)
    AppPrefs.noteLaunch()
    val client = ZoteroClient(
        System.getProperty("zotero.url", "https://api.zotero.org"),
        System.getProperty("zotero.user", "0"),
        System.getProperty("zotero.key", ""),
    )
    // A document's local PDF is looked up in the pdfs folder under the data folder.
    val library = DesktopLibrary(client, File(dataDir, "pdfs"))
    application {
        // Keyed on Unit, so this first sync runs once when the application starts and not on
        // recomposition.
        LaunchedEffect(Unit) { library.sync() }
        var settingsOpen by remember { mutableStateOf(false) }
        var compare by remember { mutableStateOf<PaperCardTableRequest?>(null) }
        // Read once; with no saved bounds the window opens at the platform's position with a size
        // of 1100 by 720 dp.
        val bounds = remember { AppPrefs.getWindowBounds() }
        val state = rememberWindowState(
            position = bounds?.let { WindowPosition(it.x.dp, it.y.dp) } ?: WindowPosition.PlatformDefault,
            size = bounds?.let { DpSize(it.width.dp, it.height.dp) } ?: DpSize(1100.dp, 720.dp),
        )
        // Bounds are saved before exitApplication, with dp truncated to whole numbers, so a
        // position of 120.7 dp is stored as 120.
        val close = {
            val (x, y) = state.position.let { it.x.value.toInt() to it.y.value.toInt() }
            AppPrefs.updateWindowBounds(WindowBounds(x, y, state.size.width.value.toInt(), state.size.height.value.toInt()))
            exitApplication()
        }
        Window(onCloseRequest = close, state = state, title = "Zotero Reader ${BuildConfig.VERSION_NAME}") {
            MaterialTheme { Surface(Modifier.fillMaxSize()) { LibraryWindow(library, { settingsOpen = true }, { compare = compareRequest(library) }) } }
        }
        if (settingsOpen) {
            Window(onCloseRequest = { settingsOpen = false }, title = Strings.get("settings.title")) {
                MaterialTheme { Surface(Modifier.fillMaxSize()) { SettingsContent() } }
            }
        }
        compare?.let { request ->
            Window(onCloseRequest = { compare = null }, rememberWindowState(size = DpSize(1200.dp, 700.dp)), title = Strings.get("compare.title")) {
                // runCatching drops any failure of the desktop's default viewer to open the PDF.
                MaterialTheme { Surface(Modifier.fillMaxSize()) { PaperCardTable(request, paperCardLabels()) { runCatching { Desktop.getDesktop().open(it.pdf) } } } }
            }
        }
    }
}
