package com.bradania.zotero.ai

/** A paper card's fields, in column order. */
enum class PaperCardField { OBJECTIVE, METHOD, RESULT, LIMITATION }

/** One paper of the table: its key, its title and the sentences of each field. */
data class PaperCardTableRow(val key: String, val title: String, val sentences: Map<PaperCardField, List<String>>)

/** Each field's name, and the text for a field with no sentence. */
data class PaperCardLabels(val names: Map<PaperCardField, String>, val empty: String)
