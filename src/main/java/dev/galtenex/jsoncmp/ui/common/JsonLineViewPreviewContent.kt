/*
 * Composable lambdas render JsonLineView in three states: a folded plain line, an unfolded
 * foldable line, and a folded plain line with a search query. Each state has a dark twin that
 * wraps the same lambda in CompositionLocalProvider with JsonCmpColors.dark. Fold toggles are
 * no-ops.
 */
package dev.galtenex.jsoncmp.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import dev.galtenex.jsoncmp.helper.mocks.previewFoldableLine
import dev.galtenex.jsoncmp.helper.mocks.previewLine
import dev.galtenex.jsoncmp.theme.JsonCmpColors
import dev.galtenex.jsoncmp.theme.LocalJsonCmpColors

private val lineContent: @Composable () -> Unit = {
    JsonLineView(
        line = previewLine,
        isFolded = true,
        searchQuery = "",
        onFoldToggle = {}
    )
}

/**
 * Reuses lineContent unchanged, so only the colors read through LocalJsonCmpColors differ from the
 * light variant.
 */
private val darkLineContent: @Composable () -> Unit = {
    CompositionLocalProvider(
        value = LocalJsonCmpColors provides JsonCmpColors.dark,
        content = lineContent
    )
}

private val foldableLineContent: @Composable () -> Unit = {
    JsonLineView(
        line = previewFoldableLine,
        isFolded = false,
        searchQuery = "",
        onFoldToggle = {}
    )
}

private val darkFoldableLineContent: @Composable () -> Unit = {
    CompositionLocalProvider(
        value = LocalJsonCmpColors provides JsonCmpColors.dark,
        content = foldableLineContent
    )
}

/**
 * Matches lineContent except for the non-empty query "John", so the two differ only in
 * searchQuery.
 */
private val searchedLineContent: @Composable () -> Unit = {
    JsonLineView(
        line = previewLine,
        isFolded = true,
        searchQuery = "John",
        onFoldToggle = {}
    )
}

private val darkSearchedLineContent: @Composable () -> Unit = {
    CompositionLocalProvider(
        value = LocalJsonCmpColors provides JsonCmpColors.dark,
        content = searchedLineContent
    )
}
