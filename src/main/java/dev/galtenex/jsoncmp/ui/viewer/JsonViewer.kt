/*
 * Is the public read-only entry point: it collects the holder's state and hands it to the viewer
 * content with the chosen theme's colours in place.
 */
package dev.galtenex.jsoncmp.ui.viewer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import dev.galtenex.jsoncmp.domain.ExperimentalJsonCmpApi
import dev.galtenex.jsoncmp.theme.JsonTheme
import dev.galtenex.jsoncmp.theme.LocalJsonCmpColors
import dev.galtenex.jsoncmp.ui.viewer.component.JsonViewerContent

/**
 * Read-only view of [state]'s document: pretty-printed lines with a line-number gutter, folding,
 * and the matches of [searchQuery] with Previous/Next.
 */
@ExperimentalJsonCmpApi
@Composable
public fun JsonViewer(
    modifier: Modifier = Modifier,
    state: JsonViewerState,
    searchQuery: String = "",
    theme: JsonTheme = JsonTheme.Dark,
) {
    // This recomposes on every new JsonHolderState, including fold toggles.
    val storeState by state.store.state.collectAsState()

    // This replaces the light default for everything drawn beneath it.
    CompositionLocalProvider(LocalJsonCmpColors provides theme.colors) {
        // Fold toggles from the lines go back to the same holder through dispatch.
        JsonViewerContent(
            modifier = modifier,
            state = storeState,
            onAction = state.store::dispatch,
            searchQuery = searchQuery,
        )
    }
}
