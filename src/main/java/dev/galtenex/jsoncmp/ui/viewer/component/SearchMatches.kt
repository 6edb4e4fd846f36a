package dev.galtenex.jsoncmp.ui.viewer.component

import dev.galtenex.jsoncmp.domain.line.JsonLine
import dev.galtenex.jsoncmp.domain.line.foldBody
import dev.galtenex.jsoncmp.domain.store.JsonHolderState
import dev.galtenex.jsoncmp.ui.common.matchOffsets
import dev.galtenex.jsoncmp.ui.viewer.model.SearchMatch

/**
 * Each match of [simpleQuery] in [visibleLines], by index in that list. A folded line whose
 * hidden lines hold the query also counts a match at its ellipsis chip, just after its text.
 */
internal fun searchMatchesOf(
    simpleQuery: String,
    visibleLines: List<JsonLine>,
    holderState: JsonHolderState,
): List<SearchMatch> = visibleLines.flatMapIndexed { lineIdx, line ->
    val chip = if (line.foldId in holderState.foldState && hasHiddenMatch(holderState, line, simpleQuery)) {
        // The chip sits just past the line's last character, so its offset equals the text length.
        // Appending it after the text matches keeps it after them.
        listOf(line.text.length)
    } else {
        // An unfolded line, or a fold whose hidden lines lack the query, adds no chip match.
        emptyList()
    }
    (matchOffsets(line.text, simpleQuery) + chip).map { SearchMatch(lineIdx, it) }
}

/** Whether the lines that folding [line] hides hold [query]. */
internal fun hasHiddenMatch(holderState: JsonHolderState, line: JsonLine, query: String): Boolean =
    holderState.allLines.foldBody(line).any { matchOffsets(it.text, query).isNotEmpty() }
