/*
 * Tests how AppPrefs reads back stored settings. Unusable values fall back to defaults, the old
 * text scale is migrated only once, resume pages and the rename template handle edge input, and
 * several decoders cope with stale or bad strings. The lazy stored property seeds a preferences
 * file in a new temporary folder with bad values, and only then calls AppPrefs.init. Each test
 * touches stored first, so init has run over those values before its asserts.
 */
package com.bradania.zotero.ui

import android.content.Context
import com.bradania.desktop.appContext
import com.bradania.desktop.i18n.Strings
import com.bradania.desktop.platform.WindowsSettings
import com.bradania.desktop.reader.ReaderSection
import com.bradania.desktop.reader.ReaderSectionOrder
import com.bradania.desktop.reader.ToolbarItem
import com.bradania.desktop.reader.ToolbarLayout
import com.bradania.desktop.reading.ReadingScale
import com.bradania.zotero.rename.PaperFilenameDefaults
import java.nio.file.Files
import java.util.Locale
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class AppPrefsReadBackTest {
    private val stored by lazy {
        System.setProperty("bradania.data", Files.createTempDirectory("prefs").toString())
        appContext.getSharedPreferences("app", Context.MODE_PRIVATE).also {
            // Each seeded value is one that init must reject or rewrite, as the asserts below
            // expect. A dpi of 200, a split fraction of 1.5, a NaN share, a negative width and the
            // unknown appearance NEON all come back as defaults. The 1.3 is an old-style text
            // scale that still needs migrating.
            it.edit().putInt("desktop.figure_dpi", 200).putFloat("desktop.pane_split_fraction", 1.5f)
                .putFloat("desktop.reading_split_share", Float.NaN).putFloat("desktop.library_panel_width", -5f)
                .putString("appearance", "NEON").putFloat("desktop.reading_text_scale", 1.3f).commit()
            // init comes after commit so that it reads the seeded values and not an empty file.
            AppPrefs.init(appContext)
        }
    }

    @Test
    fun initFallsBackOnValuesItCantUse() {
        stored
        assertEquals(300, AppPrefs.figureDpi)
        assertEquals(0.5f, AppPrefs.paneSplitFraction)
        assertEquals(0.42f, AppPrefs.readingSplitShare)
        assertEquals(360f, AppPrefs.libraryPanelWidth)
        assertEquals(Appearance.SYSTEM, AppPrefs.appearance)
    }

    @Test
    fun textScaleIsMigratedOnce() {
        stored
        // The expected value goes through the same migration with the current Windows text scale,
        // so the test does not depend on this machine's display setting.
        val scale = ReadingScale.migrated(1.3f, WindowsSettings.textScaleFactor())
        assertEquals(scale, AppPrefs.readingTextScale)
        // The relative flag and the rewritten float in the file show that init stored the migrated
        // value, so a later init will not migrate it a second time.
        assertTrue(stored.getBoolean("desktop.reading_text_scale_relative", false))
        assertEquals(scale, stored.getFloat("desktop.reading_text_scale", 0f))
        // Worked case: a stored 1.0 under a 1.25 system scale becomes 0.8, which is 1.0 / 1.25.
        assertEquals(0.8f, ReadingScale.migrated(1.0f, 1.25f))
    }

    @Test
    fun resumePageAndRenameTemplate() {
        stored
        AppPrefs.updateReadingResumePage("a", 4)
        AppPrefs.updateReadingResumePage("a", 0)
        // The update to page 0 leaves the stored 4 in place.
        assertEquals(4, AppPrefs.readingResumePage("a"))
        // An empty document key gives null.
        assertNull(AppPrefs.readingResumePage(""))
        AppPrefs.forgetDocuments(listOf("a"))
        // forgetDocuments drops the stored resume page of each listed key.
        assertNull(AppPrefs.readingResumePage("a"))
        AppPrefs.updateRenameTemplate("  ")
        // A template of only spaces counts as unset and gives the default template for the current
        // locale.
        assertEquals(PaperFilenameDefaults.template(Locale.getDefault()), AppPrefs.renameTemplateOrDefault)
    }

    @Test
    fun codecs() {
        // Saved before READ_ALOUD and INK existed: both join at their factory place, enabled.
        val layout = ToolbarLayout.decode("BOOKMARKS,SEARCH,HIGHLIGHT,TRANSLATE", "SEARCH", "SEARCH,HIGHLIGHT,BOOKMARKS,TRANSLATE")
        // INK is not in the saved order, so it goes just before HIGHLIGHT, and READ_ALOUD goes
        // last. The four saved items keep their relative order.
        assertEquals(listOf("BOOKMARKS", "SEARCH", "INK", "HIGHLIGHT", "TRANSLATE", "READ_ALOUD"), layout.order.map { it.name })
        assertEquals(setOf(ToolbarItem.SEARCH, ToolbarItem.INK, ToolbarItem.READ_ALOUD), layout.enabled)
        // A repeated section is collapsed, and its first position is kept.
        assertEquals(ReaderSection.NOTES, ReaderSectionOrder.normalize(listOf(ReaderSection.NOTES, ReaderSection.NOTES)).first())
        // The unknown name and the repeat are dropped, yet the result still holds every section,
        // so decode fills in the ones it did not read.
        assertEquals(ReaderSection.entries.size, ReaderSectionOrder.decode("FIGURES,UNKNOWN,FIGURES").size)
        // parse gives null for empty text, for fewer than four numbers, for non-numbers and for a
        // zero size.
        listOf("", "1,2,3", "a,b,c,d", "1,2,0,5").forEach { assertNull(WindowBounds.parse(it)) }
        assertEquals("Last written: a.md", Strings.get("notesFolder.written", "a.md"))
    }
}
