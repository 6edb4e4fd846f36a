/*
 * Lays out the visible lines in a lazy column where gutter and code scroll sideways as one row.
 * Each row pairs a GutterCell with a JsonLineView and gives both the same fold toggle, which
 * dispatches ToggleFold to the holder. The gutter is shifted right by the horizontal scroll offset
 * so it stays pinned over the code, and it reports its measured width so the caller can place the
 * code. Folded content is built lazily from the full line list.
 */
package dev.galtenex.jsoncmp.ui.viewer.component

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import dev.galtenex.jsoncmp.domain.line.JsonLine
import dev.galtenex.jsoncmp.domain.line.foldBody
import dev.galtenex.jsoncmp.domain.store.JsonAction
import dev.galtenex.jsoncmp.domain.store.JsonHolderState
import dev.galtenex.jsoncmp.theme.LocalJsonCmpColors
import dev.galtenex.jsoncmp.ui.common.GutterCell
import dev.galtenex.jsoncmp.ui.common.JsonLineView

/**
 * The visible lines, a [GutterCell] and a [JsonLineView] each. Gutter and code scroll sideways
 * together on [horizontalScrollState], and the gutter is moved back by the scroll so that it stays
 * at the left edge, over the code; its width goes to [onCodeStartDpChanged].
 */
@Composable
internal fun JsonViewerLineList(
    state: JsonHolderState,
    visibleLines: List<JsonLine>,
    digits: Int,
    listState: LazyListState,
    horizontalScrollState: ScrollState,
    gutterBorderColor: Color,
    density: Density,
    codeStartDp: Dp,
    onCodeStartDpChanged: (Dp) -> Unit,
    onAction: (JsonAction) -> Unit,
    searchQuery: String,
    foldState: Set<Int>,
    modifier: Modifier = Modifier,
) {
    val colors = LocalJsonCmpColors.current
    BoxWithConstraints(modifier) {
        // The viewport width; each row is at least this wide, so short lines still span the view.
        val viewportWidth = maxWidth
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxHeight().horizontalScroll(horizontalScrollState),
        ) {
            // globalIndex is a line's position among all lines, so keys stay stable when folding
            // hides other lines.
            items(visibleLines, key = { it.globalIndex }) { line ->
                val foldId = line.foldId
                // A line without a fold has a null foldId, which is never in the set.
                val isFolded = foldId in foldState
                // On a line without a fold, the toggle does nothing.
                val onFoldToggle = { if (foldId != null) onAction(JsonAction.ToggleFold(foldId)) }
                Row(Modifier.widthIn(min = viewportWidth).height(IntrinsicSize.Min)) {
                    // horizontalScroll moves the whole row left by the scroll value, and the
                    // offset moves the gutter back by the same amount. zIndex draws it above the
                    // code that scrolls beneath it, and its background covers that code.
                    GutterCell(
                        modifier = Modifier
                            .offset { IntOffset(horizontalScrollState.value, 0) }
                            .zIndex(1f)
                            .fillMaxHeight()
                            .background(colors.background)
                            .drawBehind {
                                // A vertical line, 1dp wide, along the gutter's right edge.
                                drawLine(gutterBorderColor, Offset(size.width, 0f), Offset(size.width, size.height), 1.dp.toPx())
                            }
                            .onSizeChanged {
                                val width = with(density) { it.width.toDp() }
                                // The width is reported only when it differs from codeStartDp,
                                // which spares a callback on every measure; it changes when the
                                // line-number width does.
                                if (width != codeStartDp) onCodeStartDpChanged(width)
                            },
                        lineNumber = line.globalIndex + 1,
                        numDigits = digits,
                        foldId = foldId,
                        isFolded = isFolded,
                        onFoldToggle = onFoldToggle,
                    )
                    // Both providers are lambdas, so hidden text and hidden matches are worked out
                    // only when asked for. Body lines drop the folded line's indent: under a line
                    // at indent 1, "    \"x\": 1" shows as "  \"x\": 1".
                    JsonLineView(
                        modifier = Modifier.fillMaxHeight(),
                        line = line,
                        isFolded = isFolded,
                        searchQuery = searchQuery,
                        onFoldToggle = onFoldToggle,
                        foldedContentProvider = {
                            // The hidden lines, less the folded line's own indent, between the brackets.
                            state.allLines.foldBody(line)
                                .joinToString("\n", prefix = "\n", postfix = "\n") { it.text.drop(2 * line.indent) }
                        },
                        hasHiddenMatchProvider = { hasHiddenMatch(state, line, searchQuery) },
                    )
                }
            }
        }
    }
}
