/*
 * A desktop sample that puts a search field and a theme switch above an editor and a viewer, side
 * by side. The viewer state is handed the editor's current json whenever this content composes, so
 * edited text reaches the viewer. The same query and theme go to both panes. A status line shows
 * the editor's parse error, or "Valid JSON" when there is none.
 */
package dev.galtenex.jsoncmp.example

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import dev.galtenex.jsoncmp.domain.ExperimentalJsonCmpApi
import dev.galtenex.jsoncmp.theme.JsonTheme
import dev.galtenex.jsoncmp.ui.editor.JsonEditorCMP
import dev.galtenex.jsoncmp.ui.editor.rememberJsonEditorState
import dev.galtenex.jsoncmp.ui.viewer.JsonViewer
import dev.galtenex.jsoncmp.ui.viewer.rememberJsonViewerState

/**
 * trimIndent strips the shared indentation and the blank first and last lines, so the sample
 * starts at "{".
 */
private val SAMPLE = """
{
  "name": "John",
  "age": 42,
  "admin": false,
  "address": { "city": "Oslo", "zip": "0150" },
  "tags": ["json", "compose", null]
}
""".trimIndent()

/** The editor beside the viewer: edits show in the viewer, the search marks both. */
@OptIn(ExperimentalJsonCmpApi::class)
fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "jsoncmp example") {
        // remember keeps the query and theme across recompositions of the window content.
        var query by remember { mutableStateOf("") }
        var theme by remember { mutableStateOf(JsonTheme.Dark) }
        val editor = rememberJsonEditorState(SAMPLE)
        // Reads editor.json on each composition, so the viewer follows the editor's text.
        val viewer = rememberJsonViewerState(editor.json)
        MaterialTheme {
            Surface {
                Column(Modifier.fillMaxSize().padding(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(query, { query = it }, label = { Text("Search") }, singleLine = true)
                        Spacer(Modifier.width(16.dp))
                        Text("Dark theme")
                        Switch(
                            checked = theme == JsonTheme.Dark,
                            onCheckedChange = { theme = if (it) JsonTheme.Dark else JsonTheme.Light },
                        )
                    }
                    val error = editor.error
                    // Green with "Valid JSON" when there is no error, red with the error's text
                    // otherwise.
                    Text(error?.toString() ?: "Valid JSON", color = if (error == null) Color(0xFF2E7D32) else Color(0xFFC62828))
                    Row(Modifier.fillMaxSize()) {
                        // weight(1f) on both panes splits the row's width evenly around the 8 dp
                        // spacer.
                        JsonEditorCMP(Modifier.weight(1f).fillMaxHeight(), editor, query, theme)
                        Spacer(Modifier.width(8.dp))
                        JsonViewer(Modifier.weight(1f).fillMaxHeight(), viewer, query, theme)
                    }
                }
            }
        }
    }
}
