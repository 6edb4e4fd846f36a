/*
 * Hides a Material 3 sheet and suspends until it is hidden, so it must run inside a coroutine.
 */
package dev.galtenex.jsoncmp.ui.editor.component

import androidx.compose.material3.SheetState

private suspend fun hideEditorToolbarSheet(sheetState: SheetState) {
    sheetState.hide()
}
