// Stand-in for the vendor's AI service that makes paper cards (BuildConfig.BRADANIA_BASE_URL),
// which can't be had here: called in-process, it builds each card from the paper's own abstract,
// putting each sentence into the field its wording points to.
package vendorai

import com.bradania.zotero.ai.PaperCardField
import com.bradania.zotero.ai.PaperCardTableRow

object PaperCardService {
    data class Paper(val key: String, val title: String, val abstract: String)

    // Checked in this order; a sentence that matches none is left out.
    private val wording = listOf(
        PaperCardField.LIMITATION to Regex("\\b(however|limit\\w*|future work|may miss|fail\\w*)\\b"),
        PaperCardField.RESULT to Regex("\\b(results?|show\\w*|outperform\\w*|achiev\\w*|improv\\w*|reduc\\w*|found|find)\\b"),
        PaperCardField.METHOD to Regex("\\b(we propose|approach|method|trains?|model|algorithm|using)\\b"),
        PaperCardField.OBJECTIVE to Regex("\\b(we study|aims?|goal|this paper|problem|question)\\b"),
    )

    fun table(papers: List<Paper>): List<PaperCardTableRow> = papers.map { paper ->
        val sentences = paper.abstract.split(Regex("(?<=[.!?])\\s+")).filter { it.isNotBlank() }
        val fields = sentences.groupBy { s -> wording.firstOrNull { it.second.containsMatchIn(s.lowercase()) }?.first }
        PaperCardTableRow(paper.key, paper.title, PaperCardField.entries.associateWith { fields[it].orEmpty() })
    }
}
