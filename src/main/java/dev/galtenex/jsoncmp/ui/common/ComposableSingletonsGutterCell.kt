package dev.galtenex.jsoncmp.ui.common

/**
 * Only the number and width are passed here, so every fold argument takes its default value.
 */
private val gutterCellContent: @androidx.compose.runtime.Composable () -> kotlin.Unit = {
    GutterCell(lineNumber = 2, lineNumberWidth = 2)
}

/**
 * The collapsed and expanded variants differ only in isExpanded, so the two fold states can be
 * compared for line 5 at fold level 1.
 */
private val collapsedFoldableGutterCellContent: @androidx.compose.runtime.Composable () -> kotlin.Unit = {
    GutterCell(
        lineNumber = 5,
        lineNumberWidth = 2,
        foldLevel = 1,
        isExpanded = false,
        onToggleFold = {}
    )
}

private val expandedFoldableGutterCellContent: @androidx.compose.runtime.Composable () -> kotlin.Unit = {
    GutterCell(
        lineNumber = 5,
        lineNumberWidth = 2,
        foldLevel = 1,
        isExpanded = true,
        onToggleFold = {}
    )
}
