package dev.galtenex.jsoncmp.domain.line

import dev.galtenex.jsoncmp.domain.model.FoldType

/** The kind of a piece of JSON text, which decides its colour. */
public enum class JsonPart {
    /**
     * Whitespace is a part of its own so that the parts of a line always spell its text, indent
     * included; partColor gives it the punctuation colour.
     */
    Whitespace,
    Punctuation,
    PropertyName,
    StringValue,
    NumberValue,
    BooleanValue,
    NullValue,
}

/** One typed piece of a line's text. */
public data class LinePart(val text: String, val kind: JsonPart)

/**
 * One line of the pretty-printed document.
 *
 * @param globalIndex Index of the line among all lines of the document.
 * @param indent Indent level; each level is two spaces.
 * @param text The line's text; the texts of [parts] spell it in order.
 * @param foldId Set on a line that opens a non-empty object or array.
 * @param foldType The kind of block that the line opens.
 */
public data class JsonLine(
    val globalIndex: Int,
    val indent: Int,
    val text: String,
    val parts: List<LinePart>,
    val foldId: Int? = null,
    val foldType: FoldType? = null,
)
