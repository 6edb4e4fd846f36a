/*
 * Shows one search status row with a label and two buttons; the caller owns the match index, and
 * the buttons only call back so the caller can move it.
 */
package dev.galtenex.jsoncmp.ui.viewer.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.galtenex.jsoncmp.theme.LocalJsonCmpColors
import dev.galtenex.jsoncmp.theme.monoStyle

/** The current match and the match count, with Previous and Next. */
@Composable
internal fun SearchResultsBar(
    matchCount: Int,
    currentMatchIndex: Int,
    modifier: Modifier = Modifier,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
) {
    val colors = LocalJsonCmpColors.current
    // Enabled buttons use the fold-ellipsis color and disabled ones the line-number color, so both
    // buttons gray out when there are no matches.
    val buttonColors = ButtonDefaults.textButtonColors(
        contentColor = colors.foldEllipsis,
        disabledContentColor = colors.lineNumber,
    )
    Row(
        modifier = modifier.background(colors.background).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // currentMatchIndex is zero-based, so index 0 with a count of 3 reads "1 of 3". Weight 1
        // pushes the buttons to the row's end.
        Text(
            text = if (matchCount == 0) "No matches" else "${currentMatchIndex + 1} of $matchCount",
            color = colors.punctuation,
            style = monoStyle,
            modifier = Modifier.weight(1f),
        )
        // Both buttons are off when matchCount is 0, so neither callback runs with no match to
        // move to.
        TextButton(onClick = onPrevious, enabled = matchCount > 0, colors = buttonColors) { Text("Previous") }
        TextButton(onClick = onNext, enabled = matchCount > 0, colors = buttonColors) { Text("Next") }
    }
}
