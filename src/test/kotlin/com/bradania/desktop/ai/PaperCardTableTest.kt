/*
 * Checks PaperCardTable on rows built by PaperCardService.table: headings, titles and sentences
 * render, empty fields show the empty label, clicking a title opens a card, a failed load shows
 * one error line, and a sentence opens its paper only when that paper's key is in the on-disk map.
 */
package com.bradania.desktop.ai

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.bradania.desktop.workspace.OpenPaper
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import vendorai.PaperCardService
import vendorai.PaperCardService.Paper

@OptIn(ExperimentalTestApi::class)
class PaperCardTableTest {
    private val papers = listOf(
        Paper("A", "Ranking", "This paper aims to rank citations. Our approach trains a model. Results show gains."),
        Paper("B", "Untitled notes", ""),
    )
    private val onDisk = mapOf("A" to OpenPaper("A", File("A.pdf")))

    @Test
    fun rowsAppearUnderTheirFieldsAndACardOpens() = runComposeUiTest {
        setContent { PaperCardTable(PaperCardTableRequest({ PaperCardService.table(papers) }, onDisk), paperCardLabels()) {} }
        listOf("Objective", "Method", "Result", "Limitation", "Ranking", "Untitled notes", "Results show gains.").forEach {
            onNodeWithText(it).assertExists()
        }
        // A lacks only a limitation sentence and B has none at all, so 1 + 4 cells show Not
        // stated.
        onAllNodesWithText("Not stated").assertCountEquals(5)
        onNodeWithText("Ranking").performClick()
        // The opened card should show four headings, one per PaperCardField.
        onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Heading)).assertCountEquals(4)
        onNodeWithText("Our approach trains a model.").assertExists()
    }

    @Test
    fun failingLoadShowsTheErrorLine() = runComposeUiTest {
        setContent { PaperCardTable(PaperCardTableRequest({ error("offline") }), paperCardLabels()) {} }
        // The line ends with the thrown exception's toString, here the IllegalStateException from
        // error("offline").
        onNodeWithText("The paper cards couldn't be made: java.lang.IllegalStateException: offline").assertExists()
    }

    @Test
    fun sentenceOpensItsPaperOnlyWhenOnDisk() = runComposeUiTest {
        val opened = mutableListOf<OpenPaper>()
        // C has no entry in onDisk.
        val rows = PaperCardService.table(papers) + PaperCardService.table(listOf(Paper("C", "Elsewhere", "We study why.")))
        setContent { PaperCardTable(PaperCardTableRequest({ rows }, onDisk), paperCardLabels()) { opened += it } }
        onNodeWithText("We study why.").performClick()
        onNodeWithText("Results show gains.").performClick()
        // Only the click on A's sentence reaches the callback, so one OpenPaper is recorded.
        assertEquals(listOf(onDisk.getValue("A")), opened)
    }
}
