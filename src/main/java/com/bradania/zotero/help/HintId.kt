package com.bradania.zotero.help

/** The one-time hints; a hint's text is the string "hint." + its name in lower case. */
enum class HintId { CROSS_SEARCH }
