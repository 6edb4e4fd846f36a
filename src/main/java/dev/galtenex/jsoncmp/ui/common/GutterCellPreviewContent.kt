package dev.galtenex.jsoncmp.ui.common

import androidx.compose.runtime.Composable

/**
 * Only the number and width are passed here, so every fold argument takes its default value.
 */
private val gutterCellContent: @Composable () -> Unit = {
    GutterCell(lineNumber = 2, numDigits = 2)
}

/**
 * The collapsed and expanded variants differ only in isFolded, so the two fold states can be
 * compared for line 5 with fold 1.
 */
private val collapsedFoldableGutterCellContent: @Composable () -> Unit = {
    GutterCell(
        lineNumber = 5,
        numDigits = 2,
        foldId = 1,
        isFolded = true,
        onFoldToggle = {}
    )
}

/**
 * Keep its arguments the same as collapsedFoldableGutterCellContent's, apart from isFolded.
 */
private val expandedFoldableGutterCellContent: @Composable () -> Unit = {
    GutterCell(
        lineNumber = 5,
        numDigits = 2,
        foldId = 1,
        isFolded = false,
        onFoldToggle = {}
    )
}
