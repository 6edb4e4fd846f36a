/*
 * Renders the JSON editor from a JsonEditorState: the store's state flow is collected as Compose
 * state, actions pass through a wrapper that truncates oversized UpdateJson text, and the theme's
 * colors reach JsonEditor through LocalJsonCmpColors.
 */
package dev.galtenex.jsoncmp.ui.editor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import dev.galtenex.jsoncmp.domain.ExperimentalJsonCmpApi
import dev.galtenex.jsoncmp.domain.store.JsonAction
import dev.galtenex.jsoncmp.theme.JsonTheme
import dev.galtenex.jsoncmp.theme.LocalJsonCmpColors

/** Maximum character limit for the editor. */
internal const val EDITOR_MAX_SIZE = 50 * 1024

@ExperimentalJsonCmpApi
@Composable
public fun JsonEditorCMP(
    modifier: Modifier = Modifier,
    state: JsonEditorState,
    searchQuery: String = "",
    theme: JsonTheme = JsonTheme.Dark,
) {
    val storeState by state.store.state.collectAsState()

    // Keyed on state, so recompositions reuse one lambda, and a new state rebinds it to the new
    // store.
    val onAction = remember(state) {
        { action: JsonAction ->
            if (action is JsonAction.UpdateJson && action.raw.length > EDITOR_MAX_SIZE) {
                // A 60,000-character paste is dispatched as its first 51,200 characters.
                state.store.dispatch(JsonAction.UpdateJson(action.raw.take(EDITOR_MAX_SIZE)))
            } else {
                state.store.dispatch(action)
            }
        }
    }

    CompositionLocalProvider(LocalJsonCmpColors provides theme.colors) {
        JsonEditor(
            modifier = modifier,
            state = storeState,
            searchQuery = searchQuery,
            onAction = onAction,
        )
    }
}
