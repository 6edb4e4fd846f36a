package dev.galtenex.jsoncmp.ui.editor

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.TextFieldValue
import dev.galtenex.jsoncmp.theme.JsonCmpColors
import dev.galtenex.jsoncmp.ui.common.highlightJson

// Highlights the current editor text, marking matches of the search query.
private fun highlightEditorText(
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: String,
    colors: JsonCmpColors,
): AnnotatedString = highlightJson(textFieldValue.value.text, searchQuery, colors)
