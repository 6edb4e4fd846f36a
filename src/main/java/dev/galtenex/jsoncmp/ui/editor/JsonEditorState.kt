package dev.galtenex.jsoncmp.ui.editor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.retain.RetainedEffect
import androidx.compose.runtime.retain.retain
import androidx.compose.runtime.setValue
import dev.galtenex.jsoncmp.domain.ExperimentalJsonCmpApi
import dev.galtenex.jsoncmp.domain.model.JsonNode
import dev.galtenex.jsoncmp.domain.parser.JsonError
import dev.galtenex.jsoncmp.domain.store.JsonHolderImpl

/**
 * Stable lets Compose skip recomposition while these snapshot-backed properties are unchanged.
 */
@Stable
public class JsonEditorState(internal val store: JsonHolderImpl) {

    /**
     * These values are read from the store only once, at construction; later store changes reach
     * them only through the internal setters.
     */
    public var json: String by mutableStateOf(store.state.value.raw)
        internal set

    public var parsedJson: JsonNode? by mutableStateOf(store.state.value.parsedJson)
        internal set

    public var error: JsonError? by mutableStateOf(store.state.value.error)
        internal set
}

/**
 * Creates and remembers a [JsonEditorState] for use in a Composable tree.
 * Owns a [JsonHolderImpl] held via retain. Closed via onRetire when the
 * retained holder is retired.
 *
 * @param initialJson The initial JSON string to display in the editor.
 * @return A [JsonEditorState] instance.
 */
@ExperimentalJsonCmpApi
@Composable
public fun rememberJsonEditorState(initialJson: String = ""): JsonEditorState {
    // Input longer than EDITOR_MAX_SIZE (51,200) characters is cut to its first 51,200 before the
    // holder sees it.
    val clampedJson = if (initialJson.length > EDITOR_MAX_SIZE) initialJson.take(EDITOR_MAX_SIZE) else initialJson
    // The holder outlives recomposition and configuration changes via retain, so the clamped text
    // seeds it only on first creation.
    val store = retain {
        JsonHolderImpl(json = clampedJson, autoDisplay = true)
    }
    RetainedEffect(Unit) {
        // Closing only on retire keeps the holder alive while it is still retained.
        onRetire { store.close() }
    }
    val state = remember { JsonEditorState(store = store) }

    // Keyed on store, so collection restarts only if a different holder is retained.
    LaunchedEffect(store) {
        // Each store emission overwrites json, parsedJson and error together, keeping the three
        // consistent.
        store.state.collect { storeState ->
            state.json = storeState.raw
            state.parsedJson = storeState.parsedJson
            state.error = storeState.error
        }
    }

    return state
}