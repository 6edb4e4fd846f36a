package dev.galtenex.jsoncmp.ui.editor

import dev.galtenex.jsoncmp.domain.store.JsonAction
import dev.galtenex.jsoncmp.domain.store.JsonHolderImpl

/**
 * Forwards editor actions to the holder's `dispatch` in previews.
 */
private class JsonEditorPreviewDispatch(
    private val holder: JsonHolderImpl,
) : (JsonAction) -> Unit {
    /**
     * Passes every action through unchanged; unlike JsonEditorCMP, no size limit is applied here.
     */
    override fun invoke(action: JsonAction) = holder.dispatch(action)
}
