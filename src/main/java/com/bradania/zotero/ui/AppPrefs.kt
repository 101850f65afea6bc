/*
 * Holds the app's settings as a single process-wide object: each setting lives in Compose snapshot
 * state for the UI and is mirrored to one private SharedPreferences file. init must run first. It
 * opens the file, mints the install id if none is stored, loads every value with its fallback, and
 * runs a one-time migration of the reading text scale. After that, each update method sets the
 * in-memory field and queues an asynchronous write with apply(). Several of them also report the
 * change through Analytics, but only when the value actually differs. Only three update methods
 * tolerate a call before init; every other accessor touches the lateinit prefs directly and throws
 * until init has run.
 */
package com.bradania.zotero.ui

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.bradania.desktop.i18n.AppLanguage
import com.bradania.desktop.keys.KeyMap
import com.bradania.desktop.platform.DesktopPlatform
import com.bradania.desktop.platform.WindowsSettings
import com.bradania.desktop.reader.FindTintColor
import com.bradania.desktop.reader.HideOption
import com.bradania.desktop.reader.ReaderSection
import com.bradania.desktop.reader.ReaderSectionOrder
import com.bradania.desktop.reader.ScrollDirection
import com.bradania.desktop.reader.ToolbarLayout
import com.bradania.desktop.reading.ReadingScale
import com.bradania.desktop.reading.ReadingTypeface
import com.bradania.desktop.translation.TranslationShareConsent
import com.bradania.desktop.ui.LegalTerms
import com.bradania.desktop.ui.SplitPreference
import com.bradania.zotero.observability.Analytics
import com.bradania.zotero.observability.AnalyticsId
import com.bradania.zotero.rename.PaperFilenameDefaults
import com.bradania.zotero.rename.PaperRenameSettings
import com.bradania.zotero.sync.WatchFolderMode
import java.util.Locale
import java.util.UUID

object AppPrefs {
    private const val PREFS = "app"

    /**
     * These strings are the on-disk names of stored values, so renaming one orphans what users
     * already saved under the old key and the setting falls back to its default.
     */
    private object Keys {
        const val INSTALL_ID = "install_id"
        const val ANALYTICS_ID = "analytics_id"
        const val ANALYTICS_SHARING = "analytics_sharing"
        const val ONBOARDING_DONE = "onboarding_done"
        const val WELCOME_LEFT_OPEN = "onboarding_welcome_left_open"
        const val ACCEPTED_TERMS_VERSION = "accepted_terms_version"
        const val SPLIT_DEFAULT = "desktop.split_default"
        const val SPLIT_RESTORE = "desktop.split_restore"
        const val TOOLBAR_ORDER = "desktop.toolbar_order"
        const val TOOLBAR_ENABLED = "desktop.toolbar_enabled"
        const val TOOLBAR_KNOWN = "desktop.toolbar_known"
        const val HIDE_SCOPE = "desktop.hide_scope"
        const val READING_TEXT_SCALE = "desktop.reading_text_scale"
        /**
         * This is a prefix, not a whole key: the document id is appended, giving one int entry per
         * document, and forgetDocuments removes those entries.
         */
        const val READING_RESUME_PAGE_PREFIX = "scholar.readingModeResumePage."
        const val READING_TEXT_SCALE_RELATIVE = "desktop.reading_text_scale_relative"
        const val READING_TYPEFACE = "desktop.reading_typeface"
        const val READING_LINE_SPACING = "desktop.reading_line_spacing"
        const val READ_ALOUD_RATE = "desktop.read_aloud_rate"
        const val READING_SPLIT_PDF = "desktop.reading_split_pdf"
        const val LANGUAGE = "desktop.language"
        const val APPEARANCE = "appearance"
        const val DARK_PDF_PAGES = "darkPdfPages"
        const val PAGE_COLOR = "pageColor"
        const val EINK_OPTIMIZED = "einkOptimized"
        const val READING_APPEARANCE = "readingAppearance"
        const val DEFAULT_OPEN_READING = "defaultOpenReading"
        const val INK_SYNC_ENABLED = "inkSyncEnabled"
        const val INK_ENABLED = "inkEnabled"
        const val FIND_STICKY_ONLY = "findStickyOnly"
        const val HANDWRITING_SEARCH = "scholar.handwritingSearchEnabled"
        const val STICKY_PANEL_MULTI_OPEN = "desktop.sticky_panel_multi_open"
        const val SCROLL_DIRECTION = "desktop.scroll_direction"
        const val SHELF_CARD_ACTIVATION = "shelfCardActivation"
        const val OCR_ENABLED = "desktop.ocr_enabled"
        const val WINDOW_BOUNDS = "desktop.window_bounds"
        const val LIBRARY_PANEL_OPEN = "desktop.library_panel_open"
        const val LIBRARY_PANEL_WIDTH = "desktop.library_panel_width"
        const val SPLIT_DIRECTION = "desktop.split_direction"
        const val FIND_TINT_COLOR = "desktop.find_tint_color"
        const val READING_TRANSLATION_TARGET = "reading_translation_target"
        const val PANE_SPLIT_FRACTION = "desktop.pane_split_fraction"
        const val READING_SPLIT_SHARE = "desktop.reading_split_share"
        const val READING_SPLIT_SWAPPED = "desktop.reading_split_swapped"
        const val READER_SECTION_ORDER = "desktop.reader_section_order"
        const val FIGURE_DPI = "desktop.figure_dpi"
        const val KEY_BINDINGS = "desktop.key_bindings"
        const val WATCH_FOLDER_MODE = "bradania.watchFolder.mode"
        const val HINTS_SEEN = "help.hints.seen"
        const val HINTS_DISABLED = "help.hints.disabled"
        const val WHATS_NEW_LAST_SEEN = "help.whatsNew.lastSeen"
        const val LAUNCHES = "help.launches"
    }

    /**
     * Accessing this before init throws UninitializedPropertyAccessException; the isInitialized
     * checks in init and in a few update methods rely on that.
     */
    private lateinit var prefs: SharedPreferences

    /**
     * Set exactly once in init, either from the stored value or from a freshly minted random UUID.
     */
    lateinit var installId: String
        private set

    /**
     * Hands a reader and a writer to AnalyticsId.readOrMint on every access. The reader turns any
     * failure into null, including the exception thrown while prefs is still uninitialized.
     */
    val analyticsId: String
        get() = AnalyticsId.readOrMint(
            read = { runCatching { prefs.getString(Keys.ANALYTICS_ID, null) }.getOrNull() },
            // Persisted synchronously with commit().
            persist = { prefs.edit().putString(Keys.ANALYTICS_ID, it).commit() },
        )

    /** Whether analytics are shared at all. Defaults to on. */
    var analyticsSharing by mutableStateOf(true)
        private set

    /**
     * Kept apart from acceptedTermsVersion because the welcome flow and terms acceptance are
     * tracked independently; onboardingDone combines the two.
     */
    var welcomeDone by mutableStateOf(false)
        private set
    var welcomeLeftOpen by mutableStateOf(false)
        private set
    /**
     * Example: welcome finished but left open gives true, and welcome finished and closed gives
     * false.
     */
    val welcomeAtLaunch: Boolean get() = !welcomeDone || welcomeLeftOpen
    var acceptedTermsVersion: String? by mutableStateOf(null)
        private set
    /**
     * Becomes false whenever LegalTerms.isCurrent rejects the stored terms version, even after the
     * welcome is marked done.
     */
    val onboardingDone: Boolean
        get() = welcomeDone && termsAccepted
    val termsAccepted: Boolean get() = LegalTerms.isCurrent(acceptedTermsVersion)

    /**
     * The initializers on these state fields are only the values seen before init; init overwrites
     * every one of them from prefs or from a fallback.
     */
    var splitByDefault by mutableStateOf(false)
        private set
    var splitRestore by mutableStateOf(SplitRestore.REMEMBER_COMPANION)
        private set
    var shelfCardActivation by mutableStateOf(ShelfCardActivation.ACTIVE_PANE)
        private set
    /**
     * By default every HideOption entry is in scope.
     */
    var hideScope by mutableStateOf(HideOption.entries.toSet())
        private set
    var toolbarLayout by mutableStateOf(ToolbarLayout.factory)
        private set
    /**
     * Not stored in this prefs file; it is read and written through TranslationShareConsent.
     */
    val translationShareUploadConsent: Boolean? get() = TranslationShareConsent.current

    var readingTextScale by mutableStateOf(1.0f)
        private set

    var readingTypeface by mutableStateOf(ReadingTypeface.DEFAULT)
        private set

    var readAloudRate by mutableStateOf(1.0f)
        private set

    var readingSplitPdf by mutableStateOf(false)
        private set

    var language by mutableStateOf(AppLanguage.SYSTEM)
        private set

    var appearance by mutableStateOf(Appearance.SYSTEM)
        private set

    var darkPdfPages by mutableStateOf(false)
        private set
    var pageColor by mutableStateOf(PageColor.PAPER)
        private set
    /**
     * Built on each read from darkPdfPages and pageColor, so a composable reading it is recomposed
     * when either one changes.
     */
    val pdfPageLook: PdfPageLook
        get() = PdfPageLook(darkPdfPages, pageColor)

    var einkOptimized by mutableStateOf(false)
        private set

    var readingAppearance by mutableStateOf(Appearance.SYSTEM)
        private set

    var defaultOpenReading by mutableStateOf(false)
        private set

    var inkSyncEnabled by mutableStateOf(true)
        private set

    var defaultInkOn by mutableStateOf(false)
        private set

    var findStickyOnly by mutableStateOf(false)
        private set

    var handwritingSearchEnabled by mutableStateOf(true)
        private set

    var scrollDirection by mutableStateOf(ScrollDirection.VERTICAL)
        private set

    var ocrEnabled by mutableStateOf(true)
        private set

    var stickyPanelMultiOpen by mutableStateOf(false)
        private set

    var libraryPanelOpen by mutableStateOf(true)
        private set

    var figureDpi by mutableStateOf(DEFAULT_FIGURE_DPI)
        private set

    var libraryPanelWidth by mutableStateOf(DEFAULT_LIBRARY_PANEL_WIDTH)
        private set

    var splitPreference by mutableStateOf(SplitPreference.AUTO)
        private set

    var findTintColor by mutableStateOf(FindTintColor.RED)
        private set

    /**
     * Null means no target is stored; updateReadingTranslationTarget removes the key rather than
     * storing null.
     */
    var readingTranslationTarget by mutableStateOf<String?>(null)
        private set

    /**
     * These defaults equal the fallbacks init passes to share, so an absent or out-of-range stored
     * value lands on the same number.
     */
    var paneSplitFraction by mutableStateOf(0.5f)
        private set
    var readingSplitShare by mutableStateOf(0.42f)
        private set
    var readingSplitSwapped by mutableStateOf(false)
        private set
    var readerSectionOrder by mutableStateOf(ReaderSectionOrder.DEFAULT)
        private set

    var keyMap by mutableStateOf(KeyMap.factory)
        private set

    /**
     * Idempotent: a second call returns at the first line, so a later context is ignored and
     * nothing is reloaded.
     */
    fun init(context: Context) {
        if (::prefs.isInitialized) return
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // commit() writes synchronously, so the minted id is on disk before init continues; a
        // later launch reads it back instead of minting again.
        installId = prefs.getString(Keys.INSTALL_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(Keys.INSTALL_ID, it).commit()
        }
        analyticsSharing = prefs.getBoolean(Keys.ANALYTICS_SHARING, true)
        welcomeDone = prefs.getBoolean(Keys.ONBOARDING_DONE, false)
        welcomeLeftOpen = prefs.getBoolean(Keys.WELCOME_LEFT_OPEN, false)
        acceptedTermsVersion = prefs.getString(Keys.ACCEPTED_TERMS_VERSION, null)
        // Goes through the internal helper, so the same key and default serve anyone holding their
        // own SharedPreferences.
        splitByDefault = readSplitByDefault(prefs)
        splitRestore = enumOr(prefs.getString(Keys.SPLIT_RESTORE, null), SplitRestore.REMEMBER_COMPANION)
        shelfCardActivation =
            enumOr(prefs.getString(Keys.SHELF_CARD_ACTIVATION, null), ShelfCardActivation.ACTIVE_PANE)
        // The three toolbar strings are decoded together, and each may be null when nothing has
        // been stored yet.
        toolbarLayout = ToolbarLayout.decode(
            order = prefs.getString(Keys.TOOLBAR_ORDER, null),
            enabled = prefs.getString(Keys.TOOLBAR_ENABLED, null),
            known = prefs.getString(Keys.TOOLBAR_KNOWN, null),
        )
        hideScope = HideOption.decode(prefs.getString(Keys.HIDE_SCOPE, null))
        // Read before the migration check, because the migration converts this stored value.
        readingTextScale = prefs.getFloat(Keys.READING_TEXT_SCALE, 1.0f)
        // One-time migration gated by a flag. The flag is set in every case; the stored scale is
        // rewritten only if one exists. If no scale was ever stored, only the flag is written, so
        // later stored values are taken as already relative. Both writes go in one apply().
        if (!prefs.getBoolean(Keys.READING_TEXT_SCALE_RELATIVE, false)) {
            val migrate = prefs.edit().putBoolean(Keys.READING_TEXT_SCALE_RELATIVE, true)
            if (prefs.contains(Keys.READING_TEXT_SCALE)) {
                readingTextScale = ReadingScale.migrated(
                    readingTextScale,
                    WindowsSettings.textScaleFactor(),
                )
                migrate.putFloat(Keys.READING_TEXT_SCALE, readingTextScale)
            }
            migrate.apply()
        }
        // Each field falls back independently, so one unreadable value doesn't reset the other.
        readingTypeface = ReadingTypeface(
            family = enumOr(prefs.getString(Keys.READING_TYPEFACE, null), ReadingTypeface.Family.STANDARD),
            lineSpacing = enumOr(prefs.getString(Keys.READING_LINE_SPACING, null), ReadingTypeface.LineSpacing.STANDARD),
        )
        readAloudRate = prefs.getFloat(Keys.READ_ALOUD_RATE, 1.0f)
        readingSplitPdf = prefs.getBoolean(Keys.READING_SPLIT_PDF, false)
        language = readLanguage(prefs)
        appearance = enumOr(prefs.getString(Keys.APPEARANCE, null), Appearance.SYSTEM)
        darkPdfPages = prefs.getBoolean(Keys.DARK_PDF_PAGES, false)
        pageColor = PageColor.fromRaw(prefs.getString(Keys.PAGE_COLOR, null))
        // A stored choice always wins. Without one, panel detection runs on every launch, because
        // the detected value is not written back.
        einkOptimized = if (prefs.contains(Keys.EINK_OPTIMIZED)) {
            prefs.getBoolean(Keys.EINK_OPTIMIZED, false)
        } else {
            DesktopPlatform.isEinkPanel()
        }
        readingAppearance = enumOr(prefs.getString(Keys.READING_APPEARANCE, null), Appearance.SYSTEM)
        defaultOpenReading = prefs.getBoolean(Keys.DEFAULT_OPEN_READING, false)
        inkSyncEnabled = prefs.getBoolean(Keys.INK_SYNC_ENABLED, true)
        defaultInkOn = prefs.getBoolean(Keys.INK_ENABLED, false)
        findStickyOnly = prefs.getBoolean(Keys.FIND_STICKY_ONLY, false)
        handwritingSearchEnabled = prefs.getBoolean(Keys.HANDWRITING_SEARCH, true)
        stickyPanelMultiOpen = prefs.getBoolean(Keys.STICKY_PANEL_MULTI_OPEN, false)
        ocrEnabled = prefs.getBoolean(Keys.OCR_ENABLED, true)
        scrollDirection = ScrollDirection.decode(prefs.getString(Keys.SCROLL_DIRECTION, null))
        libraryPanelOpen = prefs.getBoolean(Keys.LIBRARY_PANEL_OPEN, true)
        // Any stored value outside FIGURE_DPI_CHOICES is replaced. Example: a stored 200 loads as
        // 300.
        figureDpi = prefs.getInt(Keys.FIGURE_DPI, DEFAULT_FIGURE_DPI)
            .takeIf { it in FIGURE_DPI_CHOICES } ?: DEFAULT_FIGURE_DPI
        // Rejects NaN, infinities, zero and negatives. Example: a stored -5 loads as 360.
        libraryPanelWidth = prefs.getFloat(Keys.LIBRARY_PANEL_WIDTH, DEFAULT_LIBRARY_PANEL_WIDTH)
            .takeIf { it.isFinite() && it > 0f } ?: DEFAULT_LIBRARY_PANEL_WIDTH
        splitPreference = enumOr(prefs.getString(Keys.SPLIT_DIRECTION, null), SplitPreference.AUTO)
        findTintColor = enumOr(prefs.getString(Keys.FIND_TINT_COLOR, null), FindTintColor.RED)
        readingTranslationTarget = prefs.getString(Keys.READING_TRANSLATION_TARGET, null)
        // Example: a stored 1.0 is not strictly below 1, so paneSplitFraction loads as 0.5; a
        // stored 0.3 loads unchanged.
        paneSplitFraction = share(Keys.PANE_SPLIT_FRACTION, 0.5f)
        readingSplitShare = share(Keys.READING_SPLIT_SHARE, 0.42f)
        readingSplitSwapped = prefs.getBoolean(Keys.READING_SPLIT_SWAPPED, false)
        readerSectionOrder =
            ReaderSectionOrder.decode(prefs.getString(Keys.READER_SECTION_ORDER, null))
        // KeyMap.decode receives null when no bindings were ever stored, or after updateKeyMap
        // removed the key for an empty encoding.
        keyMap = KeyMap.decode(prefs.getString(Keys.KEY_BINDINGS, null))

        watchFolderMode =
            WatchFolderMode.fromRawValue(prefs.getString(Keys.WATCH_FOLDER_MODE, null))
        // These literal keys must match the ones in updateRenameTemplate,
        // updateRenameNetworkLookup and updateRenameAsciiOnly. A missing template loads as the
        // empty string, which renameTemplateOrDefault treats as use the locale default.
        renameTemplate = prefs.getString("bradania.rename.template", null).orEmpty()
        renameNetworkLookup = prefs.getBoolean("bradania.rename.networkLookup", true)
        renameAsciiOnly = prefs.getBoolean("bradania.rename.asciiOnly", false)
        // toSet() copies the set returned by getStringSet, whose instance SharedPreferences does
        // not allow callers to modify.
        hintsSeen = prefs.getStringSet(Keys.HINTS_SEEN, null)?.toSet().orEmpty()
        hintsDisabled = prefs.getBoolean(Keys.HINTS_DISABLED, false)
        // Absent is read as -1 and mapped to null, so null means nothing seen yet; any stored
        // value of 0 or more is kept.
        whatsNewLastSeen = prefs.getInt(Keys.WHATS_NEW_LAST_SEEN, -1).takeIf { it >= 0 }
        launches = prefs.getInt(Keys.LAUNCHES, 0)
    }

    /**
     * Declared below init but still initialized before it runs, since object properties are set up
     * when the object is first accessed.
     */
    var whatsNewLastSeen by mutableStateOf<Int?>(null)
        private set

    var launches by mutableStateOf(0)
        private set

    /**
     * Removes every id's resume-page entry in one editor and a single apply(); an empty collection
     * queues an empty edit.
     */
    fun forgetDocuments(fileIds: Collection<String>) {
        // Drops what is kept per document: the reading resume page.
        prefs.edit().apply { fileIds.forEach { remove(Keys.READING_RESUME_PAGE_PREFIX + it) } }.apply()
    }

    /** A stored split share, or [fallback] unless it is finite and strictly between 0 and 1. */
    private fun share(key: String, fallback: Float): Float =
        prefs.getFloat(key, fallback).takeIf { it.isFinite() && it > 0f && it < 1f } ?: fallback

    /**
     * Matches entry names exactly and case-sensitively, as written by the update methods via name.
     * An unknown name makes enumValueOf throw; runCatching turns that into the fallback. Example:
     * "FOO" for Appearance yields SYSTEM.
     */
    private inline fun <reified E : Enum<E>> enumOr(name: String?, fallback: E): E =
        name?.let { runCatching { enumValueOf<E>(it) }.getOrNull() } ?: fallback

    internal fun readSplitByDefault(prefs: SharedPreferences): Boolean =
        prefs.getBoolean(Keys.SPLIT_DEFAULT, false)

    internal fun readLanguage(prefs: SharedPreferences): AppLanguage =
        AppLanguage.fromTag(prefs.getString(Keys.LANGUAGE, null))

    /**
     * Only the part of the tag before the first hyphen is reported, so a tag of the form
     * language-region reports only the language. The full tag is stored.
     */
    fun updateLanguage(value: AppLanguage) {
        if (value != language) {
            Analytics.settingChanged(Analytics.Setting.APP_LANGUAGE, value.tag.substringBefore('-'))
        }
        language = value
        prefs.edit().putString(Keys.LANGUAGE, value.tag).apply()
    }

    /**
     * The analytics value is the lowercased entry name, while the stored value keeps the original
     * case so enumOr can read it back.
     */
    fun updateAppearance(value: Appearance) {
        if (value != appearance) {
            Analytics.settingChanged(Analytics.Setting.APPEARANCE, value.name.lowercase())
        }
        appearance = value
        prefs.edit().putString(Keys.APPEARANCE, value.name).apply()
    }

    fun updateDarkPdfPages(value: Boolean) {
        if (value != darkPdfPages) {
            Analytics.settingChanged(Analytics.Setting.PDF_DARK, value)
        }
        darkPdfPages = value
        prefs.edit().putBoolean(Keys.DARK_PDF_PAGES, value).apply()
    }

    /**
     * Returns early on no change, so nothing is reported or written. If changeWord returns null
     * for this pair, the change is stored but not reported.
     */
    fun updatePageColor(value: PageColor) {
        if (value == pageColor) return
        value.changeWord(pageColor)?.let {
            Analytics.settingChanged(Analytics.Setting.PAGE_COLOR, it)
        }
        pageColor = value
        prefs.edit().putString(Keys.PAGE_COLOR, value.rawValue).apply()
    }

    /**
     * Writing the key here means later launches use this choice instead of running panel
     * detection.
     */
    fun updateEinkOptimized(value: Boolean) {
        if (value != einkOptimized) {
            Analytics.settingChanged(Analytics.Setting.EINK, value)
        }
        einkOptimized = value
        prefs.edit().putBoolean(Keys.EINK_OPTIMIZED, value).apply()
    }

    fun updateReadingAppearance(value: Appearance) {
        if (value != readingAppearance) {
            Analytics.settingChanged(Analytics.Setting.READING_THEME, value.name.lowercase())
        }
        readingAppearance = value
        prefs.edit().putString(Keys.READING_APPEARANCE, value.name).apply()
    }

    /**
     * The update methods from here on that skip Analytics just set the field and queue the write.
     */
    fun updateDefaultOpenReading(value: Boolean) {
        defaultOpenReading = value
        prefs.edit().putBoolean(Keys.DEFAULT_OPEN_READING, value).apply()
    }

    fun updateInkSyncEnabled(value: Boolean) {
        inkSyncEnabled = value
        prefs.edit().putBoolean(Keys.INK_SYNC_ENABLED, value).apply()
    }

    fun updateDefaultInkOn(value: Boolean) {
        defaultInkOn = value
        prefs.edit().putBoolean(Keys.INK_ENABLED, value).apply()
    }

    fun updateFindStickyOnly(value: Boolean) {
        findStickyOnly = value
        prefs.edit().putBoolean(Keys.FIND_STICKY_ONLY, value).apply()
    }

    /** Before [init] only the in-memory state changes. */
    fun updateHandwritingSearchEnabled(value: Boolean) {
        // Reported only on an actual change; the isInitialized check below means a call before
        // init leaves the stored value untouched.
        if (value != handwritingSearchEnabled) {
            Analytics.settingChanged(Analytics.Setting.HANDWRITING_SEARCH, value)
        }
        handwritingSearchEnabled = value
        if (::prefs.isInitialized) {
            prefs.edit().putBoolean(Keys.HANDWRITING_SEARCH, value).apply()
        }
    }

    /** Before [init] only the in-memory state changes. */
    fun updateOcrEnabled(value: Boolean) {
        ocrEnabled = value
        if (::prefs.isInitialized) {
            prefs.edit().putBoolean(Keys.OCR_ENABLED, value).apply()
        }
    }

    fun updateStickyPanelMultiOpen(value: Boolean) {
        stickyPanelMultiOpen = value
        prefs.edit().putBoolean(Keys.STICKY_PANEL_MULTI_OPEN, value).apply()
    }

    fun updateScrollDirection(direction: ScrollDirection) {
        if (direction != scrollDirection) {
            Analytics.settingChanged(Analytics.Setting.SCROLL_MODE, direction.name.lowercase())
        }
        scrollDirection = direction
        prefs.edit().putString(Keys.SCROLL_DIRECTION, direction.name).apply()
    }

    /**
     * No Analytics event is sent for changes to the sharing switch itself.
     */
    fun updateAnalyticsSharing(enabled: Boolean) {
        analyticsSharing = enabled
        prefs.edit().putBoolean(Keys.ANALYTICS_SHARING, enabled).apply()
    }

    /**
     * Only sets the flag to true; no method in this object sets it back to false.
     */
    fun markOnboardingDone() {
        welcomeDone = true
        prefs.edit().putBoolean(Keys.ONBOARDING_DONE, true).apply()
    }

    /**
     * An unchanged value returns before writing, so repeated calls do not queue redundant edits.
     */
    fun updateWelcomeLeftOpen(value: Boolean) {
        if (value == welcomeLeftOpen) return
        welcomeLeftOpen = value
        prefs.edit().putBoolean(Keys.WELCOME_LEFT_OPEN, value).apply()
    }

    /**
     * Stores the version string fixed here; termsAccepted becomes true only if
     * LegalTerms.isCurrent accepts that exact string.
     */
    fun acceptTerms() = updateAcceptedTermsVersion("2026-09-17")

    fun updateAcceptedTermsVersion(version: String) {
        acceptedTermsVersion = version
        prefs.edit().putString(Keys.ACCEPTED_TERMS_VERSION, version).apply()
    }

    /**
     * Reported as "dual" or "single" rather than as the boolean.
     */
    fun updateSplitByDefault(enabled: Boolean) {
        if (enabled != splitByDefault) {
            Analytics.settingChanged(
                Analytics.Setting.DEFAULT_LAYOUT,
                if (enabled) "dual" else "single",
            )
        }
        splitByDefault = enabled
        prefs.edit().putBoolean(Keys.SPLIT_DEFAULT, enabled).apply()
    }

    fun updateSplitRestore(mode: SplitRestore) {
        splitRestore = mode
        prefs.edit().putString(Keys.SPLIT_RESTORE, mode.name).apply()
    }

    fun updateShelfCardActivation(value: ShelfCardActivation) {
        shelfCardActivation = value
        prefs.edit().putString(Keys.SHELF_CARD_ACTIVATION, value.name).apply()
    }

    /**
     * All three encodings go into one editor and one apply(), so the order, enabled and known
     * entries are written together.
     */
    fun updateToolbarLayout(layout: ToolbarLayout) {
        toolbarLayout = layout
        prefs.edit()
            .putString(Keys.TOOLBAR_ORDER, layout.encodeOrder())
            .putString(Keys.TOOLBAR_ENABLED, layout.encodeEnabled())
            .putString(Keys.TOOLBAR_KNOWN, layout.encodeKnown())
            .apply()
    }

    fun updateHideScope(scope: Set<HideOption>) {
        hideScope = scope
        prefs.edit().putString(Keys.HIDE_SCOPE, HideOption.encode(scope)).apply()
    }

    /**
     * An empty id returns null without reading prefs. A missing entry reads as 0, and any
     * non-positive page maps to null.
     */
    fun readingResumePage(documentId: String): Int? {
        if (documentId.isEmpty()) return null
        val page = prefs.getInt(Keys.READING_RESUME_PAGE_PREFIX + documentId, 0)
        return page.takeIf { it > 0 }
    }

    /**
     * Ignores empty ids and pages of 0 or less, so every entry written here holds a positive page.
     */
    fun updateReadingResumePage(documentId: String, page: Int) {
        if (documentId.isEmpty() || page <= 0) return
        prefs.edit().putInt(Keys.READING_RESUME_PAGE_PREFIX + documentId, page).apply()
    }

    /**
     * Reported only when the scale moves into another band from Analytics.fontSizeBand; a change
     * within one band is stored silently.
     */
    fun updateReadingTextScale(scale: Float) {
        if (Analytics.fontSizeBand(scale) != Analytics.fontSizeBand(readingTextScale)) {
            Analytics.settingChanged(
                Analytics.Setting.READING_FONT_SIZE,
                Analytics.fontSizeBand(scale),
            )
        }
        readingTextScale = scale
        prefs.edit().putFloat(Keys.READING_TEXT_SCALE, scale).apply()
    }

    /**
     * Both parts are written in one apply(), and init falls back for each part separately.
     */
    fun updateReadingTypeface(typeface: ReadingTypeface) {
        readingTypeface = typeface
        prefs.edit()
            .putString(Keys.READING_TYPEFACE, typeface.family.name)
            .putString(Keys.READING_LINE_SPACING, typeface.lineSpacing.name)
            .apply()
    }

    fun updateReadAloudRate(rate: Float) {
        readAloudRate = rate
        prefs.edit().putFloat(Keys.READ_ALOUD_RATE, rate).apply()
    }

    fun updateReadingSplitPdf(enabled: Boolean) {
        readingSplitPdf = enabled
        prefs.edit().putBoolean(Keys.READING_SPLIT_PDF, enabled).apply()
    }

    /**
     * Uses the same rule as init, so memory and disk always hold one of FIGURE_DPI_CHOICES.
     * Example: 450 is stored as 300.
     */
    fun updateFigureDpi(dpi: Int) {
        val clamped = dpi.takeIf { it in FIGURE_DPI_CHOICES } ?: DEFAULT_FIGURE_DPI
        figureDpi = clamped
        prefs.edit().putInt(Keys.FIGURE_DPI, clamped).apply()
    }

    fun updateLibraryPanelOpen(open: Boolean) {
        libraryPanelOpen = open
        prefs.edit().putBoolean(Keys.LIBRARY_PANEL_OPEN, open).apply()
    }

    /**
     * With persist false only the state changes, and the stored width stays at its last persisted
     * value. Unlike init, this does not check the value.
     */
    fun updateLibraryPanelWidth(width: Float, persist: Boolean = true) {
        libraryPanelWidth = width
        if (persist) prefs.edit().putFloat(Keys.LIBRARY_PANEL_WIDTH, width).apply()
    }

    fun updateFindTintColor(value: FindTintColor) {
        findTintColor = value
        prefs.edit().putString(Keys.FIND_TINT_COLOR, value.name).apply()
    }

    /**
     * Null removes the key, so the next init reads null again instead of an empty string.
     */
    fun updateReadingTranslationTarget(value: String?) {
        readingTranslationTarget = value
        prefs.edit().apply {
            if (value == null) remove(Keys.READING_TRANSLATION_TARGET) else putString(Keys.READING_TRANSLATION_TARGET, value)
        }.apply()
    }

    fun updateTranslationShareUploadConsent(value: Boolean) = TranslationShareConsent.update(value)

    /**
     * The analytics words differ from the stored names, e.g. SIDE_BY_SIDE is reported as
     * "horizontal" but stored as "SIDE_BY_SIDE".
     */
    fun updateSplitPreference(value: SplitPreference) {
        if (value != splitPreference) {
            Analytics.settingChanged(
                Analytics.Setting.SPLIT_DIRECTION,
                when (value) {
                    SplitPreference.AUTO -> "auto"
                    SplitPreference.SIDE_BY_SIDE -> "horizontal"
                    SplitPreference.STACKED -> "vertical"
                },
            )
        }
        splitPreference = value
        prefs.edit().putString(Keys.SPLIT_DIRECTION, value.name).apply()
    }

    /**
     * Same persist rule as updateLibraryPanelWidth, and the fraction is not range-checked here;
     * init's share check only applies on the next load.
     */
    fun updatePaneSplitFraction(fraction: Float, persist: Boolean = true) {
        paneSplitFraction = fraction
        if (persist) prefs.edit().putFloat(Keys.PANE_SPLIT_FRACTION, fraction).apply()
    }

    fun updateReadingSplitShare(share: Float, persist: Boolean = true) {
        readingSplitShare = share
        if (persist) prefs.edit().putFloat(Keys.READING_SPLIT_SHARE, share).apply()
    }

    fun updateReadingSplitSwapped(swapped: Boolean) {
        readingSplitSwapped = swapped
        prefs.edit().putBoolean(Keys.READING_SPLIT_SWAPPED, swapped).apply()
    }

    /**
     * The order is normalized before both the state and the stored encoding are set, so memory and
     * disk hold the same list.
     */
    fun updateReaderSectionOrder(order: List<ReaderSection>) {
        val normalized = ReaderSectionOrder.normalize(order)
        readerSectionOrder = normalized
        prefs.edit().putString(Keys.READER_SECTION_ORDER, ReaderSectionOrder.encode(normalized)).apply()
    }

    /** Writes the whole map as one encoded value; an empty encoding removes the key instead.
     *  Before [init] only the in-memory state changes. */
    fun updateKeyMap(map: KeyMap) {
        keyMap = map
        if (!::prefs.isInitialized) return
        val encoded = map.encode()
        prefs.edit().apply {
            if (encoded.isEmpty()) remove(Keys.KEY_BINDINGS) else putString(Keys.KEY_BINDINGS, encoded)
        }.apply()
    }

    /**
     * IMPORT_ONLY holds only until init reads the stored raw value through
     * WatchFolderMode.fromRawValue.
     */
    var watchFolderMode by mutableStateOf(WatchFolderMode.IMPORT_ONLY)
        private set

    /**
     * Stored and reported by rawValue rather than by entry name, matching how init decodes it.
     */
    fun updateWatchFolderMode(value: WatchFolderMode) {
        if (value != watchFolderMode) {
            Analytics.settingChanged(Analytics.Setting.WATCH_FOLDER_MODE, value.rawValue)
        }
        watchFolderMode = value
        prefs.edit().putString(Keys.WATCH_FOLDER_MODE, value.rawValue).apply()
    }

    var renameTemplate by mutableStateOf("")
        private set

    /**
     * A blank template falls back to the default for the current JVM locale, looked up on each
     * read.
     */
    val renameTemplateOrDefault: String
        get() = renameTemplate.takeIf { it.isNotBlank() } ?: PaperFilenameDefaults.template(Locale.getDefault())

    var renameNetworkLookup by mutableStateOf(true)
        private set

    var renameAsciiOnly by mutableStateOf(false)
        private set

    /**
     * Built fresh on each read, so it always reflects the latest template and both flags.
     */
    val renameSettings: PaperRenameSettings
        get() = PaperRenameSettings(
            template = renameTemplateOrDefault,
            networkLookupEnabled = renameNetworkLookup,
            asciiOnly = renameAsciiOnly,
        )

    /**
     * Trims before comparing and storing, so input differing only in surrounding whitespace counts
     * as unchanged and is not reported. A template equal to the locale default is reported as
     * "default", the same as an empty one.
     */
    fun updateRenameTemplate(value: String) {
        val trimmed = value.trim()
        if (trimmed != renameTemplate) {
            // Only a default/custom bucket is reported, never the template text.
            Analytics.settingChanged(
                Analytics.Setting.RENAME_TEMPLATE,
                when {
                    trimmed.isEmpty() -> "default"
                    trimmed == PaperFilenameDefaults.template(Locale.getDefault()) -> "default"
                    else -> "custom"
                },
            )
        }
        renameTemplate = trimmed
        prefs.edit().putString("bradania.rename.template", trimmed).apply()
    }

    fun updateRenameNetworkLookup(value: Boolean) {
        renameNetworkLookup = value
        prefs.edit().putBoolean("bradania.rename.networkLookup", value).apply()
    }

    fun updateRenameAsciiOnly(value: Boolean) {
        renameAsciiOnly = value
        prefs.edit().putBoolean("bradania.rename.asciiOnly", value).apply()
    }

    var hintsSeen by mutableStateOf(emptySet<String>())
        private set

    var hintsDisabled by mutableStateOf(false)
        private set

    /**
     * Replaces the whole stored set with the given one; callers pass the full set of seen keys,
     * not one addition.
     */
    fun updateHintsSeen(keys: Set<String>) {
        hintsSeen = keys
        prefs.edit().putStringSet(Keys.HINTS_SEEN, keys).apply()
    }

    fun updateHintsDisabled(value: Boolean) {
        hintsDisabled = value
        prefs.edit().putBoolean(Keys.HINTS_DISABLED, value).apply()
    }

    /**
     * A negative release is stored but reads back as null on the next init.
     */
    fun updateWhatsNewLastSeen(release: Int) {
        whatsNewLastSeen = release
        prefs.edit().putInt(Keys.WHATS_NEW_LAST_SEEN, release).apply()
    }

    /**
     * Increments in memory first and stores the new total. Example: after 4 launches the stored
     * count becomes 5.
     */
    fun noteLaunch() {
        launches += 1
        prefs.edit().putInt(Keys.LAUNCHES, launches).apply()
    }

    /**
     * Has no in-memory mirror; each call reads prefs directly.
     */
    fun getWindowBounds(): WindowBounds? {
        // A missing entry gives null. Whether stored text is usable is left to
        // WindowBounds.parse.
        val encoded = prefs.getString(Keys.WINDOW_BOUNDS, null) ?: return null
        return WindowBounds.parse(encoded)
    }

    /**
     * The encoded string is later decoded by WindowBounds.parse in getWindowBounds.
     */
    fun updateWindowBounds(bounds: WindowBounds) {
        prefs.edit().putString(Keys.WINDOW_BOUNDS, bounds.encode()).apply()
    }

    /**
     * Used both as initial values and as fallbacks in init and updateFigureDpi.
     */
    const val DEFAULT_LIBRARY_PANEL_WIDTH = 360f
    const val DEFAULT_FIGURE_DPI = 300
    /**
     * The only figure DPI values that init and updateFigureDpi accept; anything else becomes
     * DEFAULT_FIGURE_DPI.
     */
    val FIGURE_DPI_CHOICES = listOf(150, 300, 600)
}
