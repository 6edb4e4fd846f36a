/*
 * Exposes a JsonHolderImpl as a plain (JsonAction) -> Unit callback through a bound reference to
 * its dispatch method.
 */
package dev.galtenex.jsoncmp.ui.editor.component

import dev.galtenex.jsoncmp.domain.store.JsonAction
import dev.galtenex.jsoncmp.domain.store.JsonHolderImpl

private fun editorToolbarPreviewDispatch(holder: JsonHolderImpl): (JsonAction) -> Unit =
    holder::dispatch
