/*
 * Checks a stored terms version against the current one; null or any other value is not current.
 */
package com.bradania.desktop.ui

object LegalTerms {
    /** The version that AppPrefs.acceptTerms stores. */
    private const val CURRENT = "2026-09-17"

    fun isCurrent(version: String?): Boolean = version == CURRENT
}

enum class SplitPreference { AUTO, SIDE_BY_SIDE, STACKED }
