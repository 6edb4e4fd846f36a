package dev.galtenex.jsoncmp.domain.store

import dev.galtenex.jsoncmp.domain.line.JsonLine
import dev.galtenex.jsoncmp.domain.line.visibleLinesOf
import dev.galtenex.jsoncmp.domain.model.JsonNode
import dev.galtenex.jsoncmp.domain.parser.JsonError

/**
 * One document as a [JsonHolderImpl] holds it.
 *
 * @param raw The text as given.
 * @param parsedJson Its tree; null while [error] is set.
 * @param error Why [raw] is not valid JSON.
 * @param allLines The tree pretty-printed, a line each.
 * @param foldState The fold ids that are folded.
 */
public data class JsonHolderState(
    val raw: String = "",
    val parsedJson: JsonNode? = null,
    val error: JsonError? = null,
    val allLines: List<JsonLine> = emptyList(),
    val foldState: Set<Int> = emptySet(),
) {
    /** [allLines] less the lines inside folded blocks. */
    val visibleLines: List<JsonLine> = visibleLinesOf(allLines, foldState)
}
