package dev.galtenex.jsoncmp.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import dev.galtenex.jsoncmp.domain.line.JsonLine
import dev.galtenex.jsoncmp.domain.line.JsonPart
import dev.galtenex.jsoncmp.domain.line.LinePart
import dev.galtenex.jsoncmp.domain.model.FoldType
import dev.galtenex.jsoncmp.theme.LocalJsonCmpColors
import dev.galtenex.jsoncmp.theme.monoStyle
import dev.galtenex.jsoncmp.theme.partColor

/**
 * Renders a single line of JSON with syntax highlighting and optional fold ellipsis.
 *
 * Each [JsonLine] is composed of styled [dev.galtenex.jsoncmp.domain.line.JsonPart]s
 * rendered in a monospace font. When [isFolded] is `true` and the line has a fold toggle,
 * the line's parts are followed by a visually distinct ellipsis chip and the closing bracket
 * instead of the normal rendering. Tapping the ellipsis chip invokes [onFoldToggle] to expand
 * it back to its normal representation.
 *
 * When a [searchQuery] is provided, all occurrences of the query (case-insensitive) within
 * the rendered text are highlighted using the theme's [dev.galtenex.jsoncmp.theme.JsonCmpColors.highlight]
 * and [dev.galtenex.jsoncmp.theme.JsonCmpColors.highlightFg] colors. Highlighting applies
 * in both the normal and folded rendering paths.
 *
 * @param line The [JsonLine] model to render, containing the raw text and syntax parts.
 * @param isFolded Whether this line is currently collapsed (shows ellipsis instead of content).
 * @param searchQuery Active search query for match highlighting. Empty string disables highlighting.
 * @param onFoldToggle Callback invoked when the fold ellipsis is tapped to toggle expand/collapse.
 * @param foldedContentProvider Provider that returns formatted folded content for clipboard copy.
 *   Only evaluated on copy, not on every recomposition.
 * @param hasHiddenMatchProvider Provider that checks if hidden lines contain a search match.
 *   Re-evaluated only when [line] or [searchQuery] changes, not on every recomposition.
 */
@Composable
fun JsonLineView(
    modifier: Modifier = Modifier,
    line: JsonLine,
    isFolded: Boolean,
    searchQuery: String,
    onFoldToggle: () -> Unit,
    foldedContentProvider: () -> String = { "" },
    hasHiddenMatchProvider: () -> Boolean = { false },
) {
    val colors = LocalJsonCmpColors.current

    // The folded layout is used only when the line also has a foldId. With isFolded true and no
    // foldId, the line falls through to the normal rendering below.
    if (isFolded && line.foldId != null) {
        val clipboardManager = LocalClipboardManager.current
        // The gesture block outlives recompositions, so it reads the latest callbacks through these.
        val currentOnFoldToggle by rememberUpdatedState(onFoldToggle)
        val currentFoldedContentProvider by rememberUpdatedState(foldedContentProvider)
        val openingBracket = line.foldType?.opening
        val closingBracket = line.foldType?.closing
        // Keyed on colors as well as line and query, so a theme switch rebuilds the spans instead
        // of keeping the old colors.
        val collapsedText = remember(line, searchQuery, colors) {
            buildAnnotatedString {
                // Render prefix parts (indentation + key) with normal syntax styling
                var offset = 0
                // The folded text is built from the parts alone, not from line.text. The parts are
                // expected to end at the opening bracket, so nothing after it is shown before the
                // chip.
                for (part in line.parts) {
                    append(part.text)
                    addStyle(
                        SpanStyle(color = partColor(part, colors)),
                        offset,
                        offset + part.text.length,
                    )
                    // The running offset makes each part's span start where the previous one
                    // ended. For example, parts "  " and "\"nested\"" style the ranges 0..2 and
                    // 2..10.
                    offset += part.text.length
                }

                // Apply search highlight if query is active
                if (searchQuery.isNotBlank()) {
                    // The isNotBlank check above also keeps this loop finite. An empty query would
                    // match at searchFrom every time, and the step would add zero.
                    val query = searchQuery.lowercase()
                    // The search runs over the text appended so far, so match indices point into
                    // the same string the styles are applied to.
                    val lowerText = toAnnotatedString().text.lowercase()
                    var searchFrom = 0
                    while (true) {
                        val matchStart = lowerText.indexOf(query, searchFrom)
                        if (matchStart == -1) break
                        addStyle(
                            SpanStyle(color = colors.highlightFg, background = colors.highlight),
                            matchStart,
                            matchStart + query.length,
                        )
                        // Resuming after the whole match makes matches non-overlapping. For
                        // example, "aaaa" with query "aa" highlights 0..2 and 2..4, not 1..3.
                        searchFrom = matchStart + query.length
                    }
                }
            }
        }

        // Check if hidden lines contain a search match
        val hasHiddenMatch = remember(line, searchQuery) { hasHiddenMatchProvider() }

        // Keyed on the computed flag rather than the provider, so the chip is rebuilt only when
        // the hidden-match result or the theme changes.
        val ellipsisText = remember(hasHiddenMatch, colors) {
            buildAnnotatedString {
                append("...")
                // Ellipsis with highlight if the hidden content matches search
                val ellipsisStyle = if (hasHiddenMatch) {
                    SpanStyle(color = colors.highlightFg, background = colors.highlight)
                } else {
                    SpanStyle(color = colors.foldEllipsis)
                }
                // The style covers the full three-character ellipsis, from 0 to length.
                addStyle(ellipsisStyle, 0, length)
            }
        }

        // The closing bracket comes from the line's foldType and is rendered as punctuation next
        // to the chip.
        val bracketText = remember(closingBracket, colors) {
            buildAnnotatedString {
                append(closingBracket)
                addStyle(SpanStyle(color = colors.punctuation), 0, length)
            }
        }

        // The start and end padding match the normal path, so folded and unfolded lines keep the
        // same horizontal alignment.
        Row(
            modifier = modifier.padding(start = 8.dp, end = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = collapsedText,
                style = monoStyle,
                overflow = TextOverflow.Clip,
                softWrap = false,
            )

            // Keeps the ellipsis chip out of any surrounding text selection, so a selected range
            // never includes the literal "...".
            DisableSelection {
                // Interactive fold chip — intercepts click for toggle, long press for copy
                Text(
                    text = ellipsisText,
                    modifier = Modifier
                        .padding(horizontal = 4.dp, vertical = 2.dp)
                        .pointerInput(line.foldId) {
                            // The pointerInput block is keyed on foldId, so the gesture detector
                            // restarts when this view is reused for a different fold; the callbacks
                            // are read at each gesture. A tap toggles the fold. A long press copies
                            // the folded content.
                            detectTapGestures(
                                onTap = { currentOnFoldToggle() },
                                onLongPress = {
                                    val foldedContent = currentFoldedContentProvider()
                                    if (foldedContent.isNotEmpty()) {
                                        // The copied text is the hidden content wrapped in the
                                        // fold's own brackets, with null brackets treated as
                                        // empty. When the provider returns an empty string, the
                                        // clipboard is left untouched.
                                        clipboardManager.setText(
                                            AnnotatedString(
                                                "${openingBracket.orEmpty()}$foldedContent${closingBracket.orEmpty()}",
                                            ),
                                        )
                                    }
                                },
                            )
                        }
                        .background(
                            colors.foldEllipsis.copy(alpha = 0.15f),
                            RoundedCornerShape(4.dp),
                        )
                        .border(
                            1.dp,
                            colors.foldEllipsis.copy(alpha = 0.3f),
                            RoundedCornerShape(4.dp),
                        )
                        .padding(horizontal = 4.dp),
                    style = monoStyle,
                    softWrap = false,
                )
            }

            // The closing bracket is a separate Text, so the chip sits between the key prefix and
            // the bracket.
            Text(
                text = bracketText,
                style = monoStyle,
                softWrap = false,
            )
        }
    } else {
        // Same cache keys as the folded path, so typing a query rebuilds only the affected lines'
        // spans.
        val annotated = remember(line, searchQuery, colors) {
            buildAnnotatedString {
                // The full line text is appended once. Part styles are then laid over it by
                // offset, which assumes the parts spell out line.text in order.
                append(line.text)
                var offset = 0
                for (part in line.parts) {
                    addStyle(
                        SpanStyle(color = partColor(part, colors)),
                        offset,
                        offset + part.text.length,
                    )
                    offset += part.text.length
                }

                // Apply search highlight if query is active
                if (searchQuery.isNotBlank()) {
                    val query = searchQuery.lowercase()
                    // Matches are found in line.text, the same string appended above, so the
                    // highlight ranges line up with the rendered characters.
                    val lowerText = line.text.lowercase()
                    var searchFrom = 0
                    while (true) {
                        val matchStart = lowerText.indexOf(query, searchFrom)
                        if (matchStart == -1) break
                        addStyle(
                            SpanStyle(color = colors.highlightFg, background = colors.highlight),
                            matchStart,
                            matchStart + query.length,
                        )
                        // Same non-overlapping advance as in the folded path.
                        searchFrom = matchStart + query.length
                    }
                }
            }
        }

        // Only this path paints the theme background behind the line. The folded Row uses whatever
        // lies beneath it.
        Text(
            text = annotated,
            modifier = modifier
                .background(colors.background)
                .padding(start = 8.dp, end = 16.dp),
            style = monoStyle,
            overflow = TextOverflow.Clip,
            softWrap = false,
        )
    }
}

// region Previews

@Preview
@Composable
private fun Preview_JsonLineView() {
    // The preview lines build their parts so that the concatenated part texts equal text, matching
    // what the rendering expects.
    MaterialTheme {
        Column {
            JsonLineView(
                modifier = Modifier,
                line = JsonLine(
                    globalIndex = 0,
                    indent = 0,
                    text = "{",
                    parts = listOf(
                        LinePart("{", JsonPart.Punctuation),
                    ),
                ),
                isFolded = false,
                searchQuery = "",
                onFoldToggle = {},
            )
            JsonLineView(
                modifier = Modifier,
                line = JsonLine(
                    globalIndex = 1,
                    indent = 1,
                    text = "  \"key\": \"value\",",
                    parts = listOf(
                        LinePart("  ", JsonPart.Whitespace),
                        LinePart("\"key\"", JsonPart.PropertyName),
                        LinePart(": ", JsonPart.Punctuation),
                        LinePart("\"value\"", JsonPart.StringValue),
                        LinePart(",", JsonPart.Punctuation),
                    ),
                ),
                isFolded = false,
                searchQuery = "",
                onFoldToggle = {},
            )
        }
    }
}

@Preview
@Composable
private fun Preview_JsonLineViewFolded() {
    // The folded preview sets both foldId and foldType. Without foldId, isFolded alone would
    // render the normal line.
    MaterialTheme {
        JsonLineView(
            modifier = Modifier,
            line = JsonLine(
                globalIndex = 1,
                indent = 1,
                text = "  \"nested\": {",
                foldId = 1,
                foldType = FoldType.OBJECT,
                parts = listOf(
                    LinePart("  ", JsonPart.Whitespace),
                    LinePart("\"nested\"", JsonPart.PropertyName),
                    LinePart(": ", JsonPart.Punctuation),
                    LinePart("{", JsonPart.Punctuation),
                ),
            ),
            isFolded = true,
            searchQuery = "",
            onFoldToggle = {},
        )
    }
}

@Preview
@Composable
private fun Preview_JsonLineViewWithSearch() {
    // With query "key", the match found in "  \"key\": \"value\"," covers indices 3..6, the
    // characters inside the key's quotes.
    MaterialTheme {
        JsonLineView(
            modifier = Modifier,
            line = JsonLine(
                globalIndex = 1,
                indent = 1,
                text = "  \"key\": \"value\",",
                parts = listOf(
                    LinePart("  ", JsonPart.Whitespace),
                    LinePart("\"key\"", JsonPart.PropertyName),
                    LinePart(": ", JsonPart.Punctuation),
                    LinePart("\"value\"", JsonPart.StringValue),
                    LinePart(",", JsonPart.Punctuation),
                ),
            ),
            isFolded = false,
            searchQuery = "key",
            onFoldToggle = {},
        )
    }
}

// endregion
