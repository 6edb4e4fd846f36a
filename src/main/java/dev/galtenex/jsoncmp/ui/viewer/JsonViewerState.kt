package dev.galtenex.jsoncmp.ui.viewer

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
import dev.galtenex.jsoncmp.domain.store.JsonAction
import dev.galtenex.jsoncmp.domain.store.JsonHolderImpl
import dev.galtenex.jsoncmp.domain.store.JsonHolderState

/**
 * State holder for JsonViewer composable.
 *
 * Mirrors the current [JsonHolderState] of the backing store.
 */
@Stable
public class JsonViewerState(
    internal val store: JsonHolderImpl,
) {
    /** The raw JSON string being displayed. */
    public var json: String by mutableStateOf(store.state.value.raw)
        /**
         * Setters are internal so only the store collector writes these, keeping the three fields
         * mirroring one store state.
         */
        internal set

    /** The parsed JSON tree representation. Null if parsing failed. */
    public var parsedJson: JsonNode? by mutableStateOf(store.state.value.parsedJson)
        internal set

    /** Parse error if JSON is invalid. Null when parsing succeeds. */
    public var error: JsonError? by mutableStateOf(store.state.value.error)
        internal set
}

/**
 * Creates and remembers a [JsonViewerState] instance.
 * Automatically synchronizes with [JsonHolderState] changes.
 *
 * @param json JSON string to display; non-blank changes are pushed to the store.
 */
@ExperimentalJsonCmpApi
@Composable
public fun rememberJsonViewerState(
    json: String = "",
): JsonViewerState {
    // The json argument seeds the store only on first creation; later values arrive through the
    // dispatch effect below.
    val store = retain {
        JsonHolderImpl(
            json = json,
            tryForceFixMalformedJson = false,
        )
    }

    // The store is closed only when the retained value is retired, not on every leave of
    // composition, so it survives while it is kept for reuse.
    RetainedEffect(Unit) {
        onRetire {
            store.close()
        }
    }

    val uiState = remember {
        JsonViewerState(
            store = store,
        )
    }

    // Blank input is ignored, so clearing the parameter to "" never wipes the store; comparing
    // against the store's current raw skips re-dispatching text the store already holds, such as
    // the initial value.
    LaunchedEffect(json) {
        if (json.isNotBlank() && json != store.state.value.raw) {
            store.dispatch(JsonAction.UpdateJson(json))
        }
    }

    // Keyed on the store, so collection restarts only if a different store is retained, not when
    // json changes.
    LaunchedEffect(store) {
        store.state.collect { storeState ->
            uiState.json = storeState.raw
            uiState.parsedJson = storeState.parsedJson
            uiState.error = storeState.error
        }
    }

    return uiState
}
