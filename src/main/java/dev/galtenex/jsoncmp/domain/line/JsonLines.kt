package dev.galtenex.jsoncmp.domain.line

import dev.galtenex.jsoncmp.domain.model.FoldType
import dev.galtenex.jsoncmp.domain.model.JsonNode

/**
 * Pretty-prints [root] as lines, two spaces an indent level and `"key": value`. A line that opens
 * a non-empty object or array gets a fold, whose id is the line's index.
 */
internal fun linesOf(root: JsonNode): List<JsonLine> {
    val lines = mutableListOf<JsonLine>()

    fun emit(node: JsonNode, indent: Int, key: String?, comma: Boolean) {
        // Indent 0 gets no whitespace part, so the root line starts with its value; indent 2 gives
        // one part of four spaces.
        val pad = if (indent > 0) listOf(LinePart("  ".repeat(indent), JsonPart.Whitespace)) else emptyList()
        val head = if (key == null) pad else pad + LinePart(quote(key), JsonPart.PropertyName) + LinePart(": ", JsonPart.Punctuation)
        val tail = if (comma) listOf(LinePart(",", JsonPart.Punctuation)) else emptyList()
        fun line(parts: List<LinePart>, foldType: FoldType? = null) {
            // The fold id is the index this line is about to take, so a fold id always equals its
            // opening line's globalIndex, which foldBody and visibleLinesOf rely on.
            val foldId = if (foldType != null) lines.size else null
            lines += JsonLine(lines.size, indent, parts.joinToString("") { it.text }, parts, foldId, foldType)
        }

        val (foldType, children) = when (node) {
            is JsonNode.JsonObject -> FoldType.OBJECT to node.entries.map { (k, v) -> k to v }
            is JsonNode.JsonArray -> FoldType.ARRAY to node.items.map { null to it }
            else -> return line(head + scalarPart(node) + tail)
        }
        // An empty object or array is the single line "{}" or "[]" with no fold, so every fold has
        // at least one body line.
        if (children.isEmpty()) return line(head + LinePart(foldType.opening + foldType.closing, JsonPart.Punctuation) + tail)
        line(head + LinePart(foldType.opening, JsonPart.Punctuation), foldType)
        // Children sit at least one level deeper, and every child but the last gets a trailing
        // comma.
        children.forEachIndexed { i, (childKey, child) -> emit(child, indent + 1, childKey, i < children.lastIndex) }
        // The closing line keeps the opening's indent but not its key; closingIndexOf finds it as
        // the first later line at that indent.
        line(pad + LinePart(foldType.closing, JsonPart.Punctuation) + tail)
    }

    emit(root, 0, null, false)
    return lines
}

private fun scalarPart(node: JsonNode): LinePart = when (node) {
    is JsonNode.JsonString -> LinePart(quote(node.value), JsonPart.StringValue)
    is JsonNode.JsonNumber -> LinePart(node.literal, JsonPart.NumberValue)
    is JsonNode.JsonBoolean -> LinePart(node.value.toString(), JsonPart.BooleanValue)
    else -> LinePart("null", JsonPart.NullValue)
}

private fun quote(value: String): String = buildString {
    append('"')
    for (c in value) {
        when (c) {
            '"' -> append("\\\"")
            '\\' -> append("\\\\")
            '\n' -> append("\\n")
            '\r' -> append("\\r")
            '\t' -> append("\\t")
            '\b' -> append("\\b")
            '\u000C' -> append("\\f")
            else -> if (c < ' ') append("\\u%04x".format(c.code)) else append(c)
        }
    }
    append('"')
}

/** Index of the line that closes the block [opening] opens: the next line at its indent. */
private fun List<JsonLine>.closingIndexOf(opening: JsonLine): Int =
    (opening.globalIndex + 1 until size).first { this[it].indent == opening.indent }

/** The lines between [opening] and its closing line: what folding it hides besides that line. */
internal fun List<JsonLine>.foldBody(opening: JsonLine): List<JsonLine> =
    subList(opening.globalIndex + 1, closingIndexOf(opening))

/** [allLines] less the lines inside folded blocks; a folded line shows its closing bracket itself. */
internal fun visibleLinesOf(allLines: List<JsonLine>, foldState: Set<Int>): List<JsonLine> {
    // With nothing folded, the same list is returned as it is.
    if (foldState.isEmpty()) return allLines
    val visible = mutableListOf<JsonLine>()
    var i = 0
    while (i < allLines.size) {
        val line = allLines[i]
        visible += line
        // A folded line skips its body and its closing line too. This indexes allLines by
        // position, so it must hold every line in globalIndex order.
        i = if (line.foldId in foldState) allLines.closingIndexOf(line) + 1 else i + 1
    }
    return visible
}
