package dev.galtenex.jsoncmp.ui.editor

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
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
