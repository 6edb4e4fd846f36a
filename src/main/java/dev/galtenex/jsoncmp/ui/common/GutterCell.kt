package dev.galtenex.jsoncmp.ui.common

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.galtenex.jsoncmp.helper.util.foldGlyphSize
import dev.galtenex.jsoncmp.theme.LocalJsonCmpColors
import dev.galtenex.jsoncmp.theme.monoStyle

/**
 * A single line-number gutter cell: line number plus a fold/expand toggle glyph when
 * the line opens a collapsible block.
 *
 * A non-null [foldId] with [isFolded] = `true` means a collapsed fold starts here;
 * [isFolded] = `false` means it's currently expanded. Null [foldId] renders blank space.
 *
 * @param modifier      Outer modifier applied to the [Row].
 * @param lineNumber    Line number to display.
 * @param numDigits     Width the line number is padded to with leading spaces.
 * @param foldId        Fold id if this line opens a collapsible block; null otherwise.
 * @param isFolded      Whether the fold is currently collapsed.
 * @param onFoldToggle  Called when the fold glyph is tapped.
 */
@Composable
internal fun GutterCell(
    modifier: Modifier = Modifier,
    lineNumber: Int,
    numDigits: Int,
    foldId: Int? = null,
    isFolded: Boolean = false,
    onFoldToggle: () -> Unit = {},
) {
    val colors = LocalJsonCmpColors.current
    // Right-pointing triangle when collapsed, down-pointing when expanded; empty when the line
    // opens no fold.
    val foldGlyph = remember(foldId, isFolded) {
        if (foldId == null) "" else if (isFolded) "\u25b6" else "\u25bc"
    }
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // padStart aligns numbers right within the column, e.g. line 12 with numDigits = 3 becomes
        // " 12". A number longer than numDigits is not cut, so the gutter widens for that line.
        Text(
            text = lineNumber.toString().padStart(numDigits),
            color = colors.lineNumber,
            style = monoStyle,
            modifier = Modifier.padding(start = 12.dp, end = 6.dp),
        )
        // Fixed-size glyph slot so the gutter column width is the same whether or not
        // the line has a fold.
        Box(
            modifier = Modifier.size(foldGlyphSize).then(
                if (foldId == null) {
                    // Lines without a fold get no pointer input, so taps on the empty slot do
                    // nothing.
                    Modifier
                } else {
                    // pointerInput is keyed on foldId as well, so a cell reused for a different
                    // fold restarts detection instead of toggling the old one.
                    Modifier.pointerInput(
                        foldId,
                        remember(onFoldToggle) {
                            // Keyed on onFoldToggle so a new callback builds a new handler and
                            // restarts the gesture detector; otherwise taps would keep calling the
                            // first lambda captured.
                            PointerInputEventHandler { detectTapGestures(onTap = { onFoldToggle() }) }
                        },
                    )
                },
            ),
            contentAlignment = Alignment.Center,
        ) {
            if (foldId != null) {
                // The glyph font size in sp takes the same number as the slot size in dp so the
                // triangle fills its box.
                Text(
                    text = foldGlyph,
                    color = colors.foldHint,
                    fontSize = foldGlyphSize.value.sp,
                    style = monoStyle,
                )
            }
        }
    }
}

@Preview
@Composable
private fun Preview_GutterCell() = MaterialTheme {
    // Shows a plain line number with an empty glyph slot.
    GutterCell(lineNumber = 12, numDigits = 3, onFoldToggle = {})
}

@Preview
@Composable
private fun Preview_GutterCellFoldable() = MaterialTheme {
    GutterCell(lineNumber = 12, numDigits = 3, foldId = 1, isFolded = false, onFoldToggle = {})
}

@Preview
@Composable
private fun Preview_GutterCellFolded() = MaterialTheme {
    GutterCell(lineNumber = 12, numDigits = 3, foldId = 1, isFolded = true, onFoldToggle = {})
}
