/*
 * Same body as hideEditorToolbarSheet: it suspends the calling coroutine until the sheet state
 * finishes hiding.
 */
package dev.galtenex.jsoncmp.ui.editor.component

import androidx.compose.material3.SheetState

private suspend fun hideEditorToolbarSheetOther(sheetState: SheetState) {
    sheetState.hide()
}
