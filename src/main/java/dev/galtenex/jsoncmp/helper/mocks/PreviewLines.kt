package dev.galtenex.jsoncmp.helper.mocks

import dev.galtenex.jsoncmp.domain.line.JsonLine
import dev.galtenex.jsoncmp.domain.line.JsonPart
import dev.galtenex.jsoncmp.domain.line.LinePart
import dev.galtenex.jsoncmp.domain.model.FoldType

/** A plain line for previews. */
internal val previewLine = JsonLine(
    globalIndex = 1,
    indent = 1,
    text = "  \"name\": \"John\",",
    parts = listOf(
        LinePart("  ", JsonPart.Whitespace),
        LinePart("\"name\"", JsonPart.PropertyName),
        LinePart(": ", JsonPart.Punctuation),
        LinePart("\"John\"", JsonPart.StringValue),
        LinePart(",", JsonPart.Punctuation),
    ),
)

/** A line that opens a fold, for previews. */
internal val previewFoldableLine = JsonLine(
    globalIndex = 2,
    indent = 1,
    text = "  \"address\": {",
    parts = listOf(
        LinePart("  ", JsonPart.Whitespace),
        LinePart("\"address\"", JsonPart.PropertyName),
        LinePart(": ", JsonPart.Punctuation),
        LinePart("{", JsonPart.Punctuation),
    ),
    foldId = 2,
    foldType = FoldType.OBJECT,
)
