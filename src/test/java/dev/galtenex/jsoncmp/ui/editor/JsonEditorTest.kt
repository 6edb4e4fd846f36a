/*
 * Tests the editor in two areas. The first is text typed into the field reaching the state's json,
 * tree and error after a delayed parse, and text longer than EDITOR_MAX_SIZE being cut both when a
 * state is created and when text is typed. The second is highlightJson coloring keys, strings,
 * numbers and punctuation, and marking query matches without regard to case.
 */
package dev.galtenex.jsoncmp.ui.editor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import dev.galtenex.jsoncmp.domain.ExperimentalJsonCmpApi
import dev.galtenex.jsoncmp.domain.parser.JsonError
import dev.galtenex.jsoncmp.theme.JsonCmpColors
import dev.galtenex.jsoncmp.ui.common.highlightJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test

@OptIn(ExperimentalJsonCmpApi::class)
class JsonEditorTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun `typing updates the state and over-long text is cut`() {
        lateinit var editor: JsonEditorState
        lateinit var loaded: JsonEditorState
        rule.setContent {
            Column {
                editor = rememberJsonEditorState("{}")
                JsonEditorCMP(Modifier.height(200.dp), editor)
                // This state is remembered but never shown; only its length is read, to check that
                // the initial text is cut. The text is "[" plus 30 000 copies of "1," plus "1]",
                // which is 60 002 characters.
                loaded = rememberJsonEditorState("[" + "1,".repeat(30_000) + "1]")
            }
        }
        assertEquals(EDITOR_MAX_SIZE, loaded.json.length)
        // Only the shown editor has an editable field, so this finds that one.
        val field = rule.onNode(hasSetTextAction())

        field.performTextReplacement("{\"a\": [1, 2]}")
        // Parsing lands after a delay, so each step waits up to five seconds for its result.
        rule.waitUntil(5_000) { editor.parsedJson != null }
        assertEquals("{\"a\": [1, 2]}", editor.json)
        assertNull(editor.error)

        field.performTextReplacement("{\"a\": }")
        rule.waitUntil(5_000) { editor.error != null }
        assertEquals(JsonError("Unexpected '}', expected a value", 1, 7), editor.error)
        assertNull(editor.parsedJson)

        field.performTextReplacement("x".repeat(60_000))
        // The store cuts the typed text to EDITOR_MAX_SIZE, and the wait ends once the json holds
        // that length.
        rule.waitUntil(5_000) { editor.json.length == EDITOR_MAX_SIZE }
        // The field follows the store's cut text.
        rule.runOnIdle { assertEquals(EDITOR_MAX_SIZE, field.fetchSemanticsNode().config[SemanticsProperties.EditableText].length) }
    }

    @Test
    fun `highlighting tells keys from values and marks each match`() {
        val colors = JsonCmpColors.dark
        val text = highlightJson("{\"Name\": \"name\", \"n\": 12", "NAME", colors)
        // Lists the colors of every span covering the offset. A match adds a highlight span after
        // the token's own span, so the token color comes first.
        fun colorsAt(offset: Int) = text.spanStyles.filter { offset in it.start until it.end }.map { it.item.color }
        // Offset 2 is the 'N' of the key "Name", which the query "NAME" matches whatever the case.
        assertEquals(listOf(colors.propertyName, colors.highlightFg), colorsAt(2))
        assertEquals(listOf(colors.stringValue, colors.highlightFg), colorsAt(10))
        // Offset 22 is the digit 1. The key "n" doesn't match the query, so only the number color
        // is present.
        assertEquals(listOf(colors.numberValue), colorsAt(22))
        assertEquals(listOf(colors.punctuation), colorsAt(0))
    }
}
