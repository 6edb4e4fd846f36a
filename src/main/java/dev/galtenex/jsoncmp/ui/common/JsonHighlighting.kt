package dev.galtenex.jsoncmp.ui.common

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import dev.galtenex.jsoncmp.domain.line.JsonPart
import dev.galtenex.jsoncmp.domain.line.LinePart
import dev.galtenex.jsoncmp.theme.JsonCmpColors
import dev.galtenex.jsoncmp.theme.partColor

/**
 * Start offsets of the case-insensitive, non-overlapping matches of [query] in [text], found the
 * way [JsonLineView] marks them; none for a blank query.
 */
internal fun matchOffsets(text: String, query: String): List<Int> {
    if (query.isBlank()) return emptyList()
    val lowerText = text.lowercase()
    val lowerQuery = query.lowercase()
    val offsets = mutableListOf<Int>()
    var from = lowerText.indexOf(lowerQuery)
    while (from != -1) {
        offsets += from
        // The next search starts after the match, so in "aaaa" the query "aa" gives 0 and 2.
        from = lowerText.indexOf(lowerQuery, from + lowerQuery.length)
    }
    return offsets
}

/**
 * Raw JSON [text] coloured by token kind with the same colours as the viewer's parts, also where
 * it does not parse, with each match of [searchQuery] marked.
 */
internal fun highlightJson(text: String, searchQuery: String, colors: JsonCmpColors): AnnotatedString =
    buildAnnotatedString {
        // The text goes in first so that the styles can index it; the tokens spell the text, so
        // offset stays in step.
        append(text)
        var offset = 0
        for (part in tokensOf(text)) {
            // Whitespace is left unstyled and takes the field's text colour.
            if (part.kind != JsonPart.Whitespace) {
                addStyle(SpanStyle(color = partColor(part, colors)), offset, offset + part.text.length)
            }
            offset += part.text.length
        }
        val queryLength = searchQuery.lowercase().length
        for (start in matchOffsets(text, searchQuery)) {
            // Added after the token colours, so it overrides them over the match.
            addStyle(SpanStyle(color = colors.highlightFg, background = colors.highlight), start, start + queryLength)
        }
    }

/** Splits [text] into typed parts that spell it; a string followed by ':' is a property name. */
private fun tokensOf(text: String): List<LinePart> {
    val parts = mutableListOf<LinePart>()
    var i = 0
    while (i < text.length) {
        val start = i
        val c = text[i]
        val kind = when {
            c.isWhitespace() -> {
                while (i < text.length && text[i].isWhitespace()) i++
                JsonPart.Whitespace
            }
            c == '"' -> {
                // An unclosed string ends at the end of its line.
                i++
                while (i < text.length && text[i] != '"' && text[i] != '\n') i += if (text[i] == '\\') 2 else 1
                if (i < text.length && text[i] == '"') i++
                var next = i
                // This only looks ahead; i is unchanged, so the whitespace becomes its own part.
                while (next < text.length && text[next].isWhitespace()) next++
                if (text.getOrNull(next) == ':') JsonPart.PropertyName else JsonPart.StringValue
            }
            c == '-' || c.isDigit() -> {
                // This is loose: "1-2" and "1e" are each one number part, because only colour
                // depends on it.
                while (i < text.length && (text[i].isDigit() || text[i] in "+-.eE")) i++
                JsonPart.NumberValue
            }
            c.isLetter() -> {
                while (i < text.length && text[i].isLetterOrDigit()) i++
                when (text.substring(start, i)) {
                    "true", "false" -> JsonPart.BooleanValue
                    "null" -> JsonPart.NullValue
                    else -> JsonPart.Punctuation
                }
            }
            else -> {
                // Any other character is a one-character punctuation part.
                i++
                JsonPart.Punctuation
            }
        }
        // A backslash at the very end moves i past the text; this brings it back.
        i = minOf(i, text.length)
        parts += LinePart(text.substring(start, i), kind)
    }
    return parts
}
