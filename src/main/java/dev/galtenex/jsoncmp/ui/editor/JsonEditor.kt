/*
 * Shows an editable text field over a holder's raw text, colouring it as it is typed. A local
 * TextFieldValue owns the text and selection while typing, each text change is sent out as
 * UpdateJson, and an effect pulls the field back to state.raw whenever the store holds different
 * text. Colouring is a VisualTransformation, which changes styles but never characters.
 */
package dev.galtenex.jsoncmp.ui.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import dev.galtenex.jsoncmp.domain.store.JsonAction
import dev.galtenex.jsoncmp.domain.store.JsonHolderState
import dev.galtenex.jsoncmp.theme.LocalJsonCmpColors
import dev.galtenex.jsoncmp.theme.monoStyle
import dev.galtenex.jsoncmp.ui.common.highlightJson

/**
 * The editable, highlighted text field over [state]'s raw text. Each edit goes out through
 * [onAction] as [JsonAction.UpdateJson].
 */
@Composable
internal fun JsonEditor(
    modifier: Modifier,
    state: JsonHolderState,
    searchQuery: String,
    onAction: (JsonAction) -> Unit,
) {
    val colors = LocalJsonCmpColors.current
    // This is remembered without a key, so the cursor and selection survive recomposition, and
    // state.raw seeds it only once.
    val textFieldValue = remember { mutableStateOf(TextFieldValue(state.raw)) }

    // The field follows raw when the store holds other text, as when it cut an over-long text.
    LaunchedEffect(state.raw) {
        val current = textFieldValue.value
        if (state.raw != current.text) {
            val length = state.raw.length
            // The old selection is clamped to the new length: a selection of 10..12 over a new
            // text of length 8 becomes 8..8.
            textFieldValue.value = TextFieldValue(
                state.raw,
                TextRange(current.selection.start.coerceAtMost(length), current.selection.end.coerceAtMost(length)),
            )
        }
    }

    // The transformation is rebuilt only when the query or the colours change; each call colours
    // whatever text the field passes in.
    val highlighting = remember(searchQuery, colors) {
        // Identity is correct because highlightJson appends the text unchanged and only adds
        // styles.
        VisualTransformation { TransformedText(highlightJson(it.text, searchQuery, colors), OffsetMapping.Identity) }
    }

    // The punctuation colour is the base colour, so text without a style is drawn in it.
    BasicTextField(
        value = textFieldValue.value,
        onValueChange = {
            // A move of the cursor alone changes no text and dispatches nothing.
            val changed = it.text != textFieldValue.value.text
            textFieldValue.value = it
            if (changed) onAction(JsonAction.UpdateJson(it.text))
        },
        modifier = modifier.background(colors.background).padding(8.dp),
        textStyle = monoStyle.copy(color = colors.punctuation),
        cursorBrush = SolidColor(colors.punctuation),
        visualTransformation = highlighting,
    )
}
