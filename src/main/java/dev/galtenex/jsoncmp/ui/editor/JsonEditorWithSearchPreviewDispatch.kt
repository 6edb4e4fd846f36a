/*
 * Adapts a JsonHolderImpl into an action callback by forwarding each JsonAction to the holder's
 * dispatch.
 */
package dev.galtenex.jsoncmp.ui.editor

import dev.galtenex.jsoncmp.domain.store.JsonAction
import dev.galtenex.jsoncmp.domain.store.JsonHolderImpl

private class JsonEditorWithSearchPreviewDispatch(
    private val holder: JsonHolderImpl,
) : (JsonAction) -> Unit {
    override fun invoke(action: JsonAction) = holder.dispatch(action)
}
