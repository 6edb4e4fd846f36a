package dev.galtenex.jsoncmp.ui.viewer.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import dev.galtenex.jsoncmp.domain.store.JsonAction
import dev.galtenex.jsoncmp.domain.store.JsonHolderState
import dev.galtenex.jsoncmp.theme.LocalJsonCmpColors
import dev.galtenex.jsoncmp.theme.monoStyle
import dev.galtenex.jsoncmp.ui.viewer.model.SearchMatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Internal Composable that composes the complete text viewer from [JsonHolderState].
 *
 * Layout (top to bottom):
 * 1. [SearchResultsBar] — match count + Previous/Next navigation (only when [searchQuery] is non-blank)
 * 2. Line list — one row per visible line, fully virtualized via [LazyColumn]
 *
 * The entire content scrolls horizontally via [androidx.compose.foundation.rememberScrollState]
 * so long lines are never clipped.
 *
 * **Search navigation** works as follows:
 * - A [LaunchedEffect] keyed on `(visibleLines, searchQuery, foldState)` recomputes [searchMatches]
 *   off the main thread via [kotlinx.coroutines.Dispatchers.Default]. When the query
 *   changes it also resets [currentMatchIndex] to 0 and increments [scrollToMatchTrigger].
 * - A second [LaunchedEffect] keyed on [scrollToMatchTrigger] scrolls the [LazyColumn]
 *   to the match line and, via [androidx.compose.foundation.ScrollState.animateScrollTo],
 *   brings the highlighted substring into the horizontal viewport. Because [charWidthPx]
 *   is measured from the monospace font, the character offset maps directly to a pixel
 *   position without any post-layout callback.
 */
@Composable
internal fun JsonViewerContent(
    modifier: Modifier,
    state: JsonHolderState,
    onAction: (JsonAction) -> Unit,
    searchQuery: String,
) {
    val colors = LocalJsonCmpColors.current
    val allLines = state.allLines
    val foldState = state.foldState
    val visibleLines = state.visibleLines
    // The gutter width is the digit count of the total line count, so 999 lines give 3 and 1000
    // give 4, taken from all lines rather than only visible ones.
    val digits = remember(allLines.size) { allLines.size.toString().length }
    // Horizontal scroll is per-content (shared across all lines), not per-line.
    val horizontalScrollState = rememberScrollState()
    val density = LocalDensity.current
    // Filled in by the line list through onCodeStartDpChanged. It stays 0.dp until the first
    // report, so early scroll maths ignore the gutter.
    val codeStart = remember { mutableStateOf(0.dp) }
    val listState = rememberLazyListState()
    // Measured character width in pixels derived from the monospace font.
    // Used to convert searchMatch.charOffset into a pixel X position for horizontalScrollState:
    //   matchPixelX = gutterWidthPx + 8.dp in px + charOffset * charWidthPx
    val textMeasurer = rememberTextMeasurer()
    val charWidthPx = remember(textMeasurer, density) {
        // A single glyph's width is enough only because monoStyle is monospace; all characters
        // advance by the same amount.
        textMeasurer.measure("M", monoStyle).size.width
    }

    var searchMatches by remember { mutableStateOf<List<SearchMatch>>(emptyList()) }
    var currentMatchIndex by remember { mutableStateOf(0) }
    // Incremented when the query changes and on Previous/Next navigation,
    // so the scroll effect moves to the current match.
    var scrollToMatchTrigger by remember { mutableStateOf(0) }
    // The query that searchMatches were computed for.
    var matchedQuery by remember { mutableStateOf("") }

    // Recompute matches whenever the visible line set, fold state or search query changes.
    // Resets match-index to 0 and bumps the navigation trigger when the query text changes,
    // so auto-navigation always starts from the first match of a newly typed query.
    LaunchedEffect(visibleLines, searchQuery, foldState) {
        if (searchQuery.isBlank()) {
            // A blank query clears matches but leaves the trigger untouched, so the scroll effect
            // does not run.
            searchMatches = emptyList()
            currentMatchIndex = 0
            return@LaunchedEffect
        }

        // prevQuery is the query of the previous match list when that list was non-empty, so a
        // query that had no matches before counts as new and restarts at index 0 with a scroll.
        val prevQuery = if (searchMatches.firstOrNull() != null) matchedQuery else ""

        val snapshot = withContext(Dispatchers.Default) {
            searchMatchesOf(simpleQuery = searchQuery, visibleLines = visibleLines, holderState = state)
        }
        searchMatches = snapshot
        matchedQuery = searchQuery

        // Incrementing the trigger only on a query change keeps folding or line edits from jumping
        // the view; a plain recompute only clamps the index.
        if (prevQuery != searchQuery) {
            // Query changed — start at the first match and signal the scroll effect
            currentMatchIndex = 0
            // Searching runs off the main thread; the results are written back after withContext
            // returns, on the effect's own context.
            scrollToMatchTrigger++
        } else {
            // Same query, lines changed (e.g. fold) — clamp index to the new list size
            currentMatchIndex = currentMatchIndex.coerceIn(
                minimumValue = 0,
                maximumValue = (searchMatches.size - 1).coerceAtLeast(0),
            )
        }
    }

    // Scroll the list to — and horizontally bring into view — the currently focused match
    // whenever scrollToMatchTrigger increments.
    LaunchedEffect(key1 = scrollToMatchTrigger) {
        if (searchMatches.isNotEmpty()) {
            // currentMatchIndex is kept in 0..size-1 by the clamp and the wrapping Previous/Next
            // handlers, so indexing here stays within the list.
            val match = searchMatches[currentMatchIndex]
            listState.animateScrollToItem(match.lineIdx)

            // Auto-scroll horizontally to bring the highlighted substring into view.
            // Step 1: convert charOffset to a pixel X in the full text-content space.
            //   matchXPx = gutterPx + linePaddingPx + charOffset * charWidthPx
            val gutterPx = with(density) { codeStart.value.toPx() }
            val linePaddingPx = with(density) { 8.dp.toPx() }
            // Example: gutter 40 px, padding 8 dp at density 2 (16 px), charWidthPx 10 and
            // charOffset 30 give 40 + 16 + 300 = 356 px.
            val matchXPx = gutterPx + linePaddingPx + charWidthPx * match.charOffset
            // Step 2: use horizontalScrollState.viewportSize — available without any
            // post-layout callback — to know how wide the visible area is.
            val viewportPx = horizontalScrollState.viewportSize
            val currentScrollPx = horizontalScrollState.value
            // The left edge adds gutterPx because the gutter covers the start of the viewport, so
            // text under it counts as hidden.
            val visLeft = currentScrollPx + gutterPx
            val visRight = currentScrollPx + viewportPx
            // Step 3: only scroll if the match (or part of it) is outside the visible band.
            val matchRightPx = matchXPx + charWidthPx * searchQuery.length
            if (matchXPx < visLeft || matchRightPx > visRight) {
                // Centre the match in the viewport for comfortable reading.
                val targetScrollPx = (matchXPx - viewportPx / 2).toInt().coerceAtLeast(0)
                horizontalScrollState.animateScrollTo(value = targetScrollPx)
            }
        }
    }

    Column(
        modifier = modifier.background(color = colors.background),
    ) {
        // Search results bar (Previous / Next navigation)
        if (searchQuery.isNotBlank()) {
            SearchResultsBar(
                matchCount = searchMatches.size,
                currentMatchIndex = currentMatchIndex,
                modifier = Modifier.fillMaxWidth(),
                onPrevious = {
                    if (searchMatches.isNotEmpty()) {
                        // Previous from the first match wraps to the last one.
                        currentMatchIndex = if (currentMatchIndex > 0) currentMatchIndex - 1 else searchMatches.size - 1
                        scrollToMatchTrigger++
                    }
                },
                onNext = {
                    if (searchMatches.isNotEmpty()) {
                        // Next from the last match wraps back to the first one.
                        currentMatchIndex = if (currentMatchIndex < searchMatches.size - 1) currentMatchIndex + 1 else 0
                        scrollToMatchTrigger++
                    }
                },
            )
        }

        JsonViewerLineList(
            state = state,
            visibleLines = visibleLines,
            digits = digits,
            listState = listState,
            horizontalScrollState = horizontalScrollState,
            gutterBorderColor = colors.gutterBorder,
            density = density,
            codeStartDp = codeStart.value,
            onCodeStartDpChanged = { codeStart.value = it },
            onAction = onAction,
            searchQuery = searchQuery,
            foldState = foldState,
            modifier = Modifier
                .weight(weight = 1f)
                .background(color = colors.background),
        )
    }
}
