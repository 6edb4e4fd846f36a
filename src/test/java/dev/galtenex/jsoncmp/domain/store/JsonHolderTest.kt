/*
 * Tests the JSON holder in three areas. The first is strict parsing of every value kind, and of
 * bad input with a message fragment, line and column. The second is the default repair, which
 * yields a tree only when the fixed text parses, along with deferred parsing when autoDisplay is
 * false. The third is pretty-printed lines and how a fold changes the visible lines. Most checks
 * read the state flow's current value straight after building or dispatching; only the deferred
 * case waits on the flow.
 */
package dev.galtenex.jsoncmp.domain.store

import dev.galtenex.jsoncmp.domain.model.JsonNode.JsonArray
import dev.galtenex.jsoncmp.domain.model.JsonNode.JsonBoolean
import dev.galtenex.jsoncmp.domain.model.JsonNode.JsonNull
import dev.galtenex.jsoncmp.domain.model.JsonNode.JsonNumber
import dev.galtenex.jsoncmp.domain.model.JsonNode.JsonObject
import dev.galtenex.jsoncmp.domain.model.JsonNode.JsonString
import dev.galtenex.jsoncmp.domain.parser.JsonError
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonHolderTest {

    /**
     * Turns repair off and reads the state at once, which works because a holder built with the
     * default autoDisplay has already parsed.
     */
    private fun strict(json: String) = JsonHolderImpl(json = json, tryForceFixMalformedJson = false).state.value

    @Test
    fun `strict parse decodes values and reports what is wrong and where`() {
        val parsed = strict("""{"s": "\"\\\/\b\f\n\r\t\u00e9", "n": -1.5e3, "t": true, "z": null, "l": [false, {}]}""")
        assertNull(parsed.error)
        // Numbers keep their source text, "-1.5e3", rather than a parsed double.
        val expected = JsonObject(
            mapOf(
                "s" to JsonString("\"\\/\b\u000C\n\r\t\u00e9"),
                "n" to JsonNumber("-1.5e3"),
                "t" to JsonBoolean(true),
                "z" to JsonNull,
                "l" to JsonArray(listOf(JsonBoolean(false), JsonObject(emptyMap()))),
            ),
        )
        assertEquals(expected, parsed.parsedJson)

        // Each input maps to a message fragment and a one-based line and column. For example,
        // "{\"a\": 1,}" fails at column 9, the closing brace that sits where a property name must
        // follow the trailing comma.
        val cases = mapOf(
            "" to Triple("Unexpected end of input", 1, 1),
            "{\"a\": 1,}" to Triple("Expected a property name", 1, 9),
            "[1,\n  2,\n  x]" to Triple("Unexpected 'x'", 3, 3),
            "[\"bad \\q\"]" to Triple("Invalid escape", 1, 8),
            "{\"a\" 1}" to Triple("Expected ':'", 1, 6),
            "{} 2" to Triple("after the JSON value", 1, 4),
        )
        for ((json, want) in cases) {
            val state = strict(json)
            // Fails with the input named when no error comes back, instead of a null dereference
            // later.
            val error = state.error ?: throw AssertionError("no error for $json")
            assertEquals(json, want.second to want.third, error.line to error.column)
            // Only a fragment of the message is checked, so the wording around it can change.
            assertTrue("$json: ${error.message}", want.first in error.message)
            assertNull(state.parsedJson)
        }
    }

    @Test
    fun `repair runs only when asked and only keeps what parses`() {
        // A trailing comma inside the array, plus a string and an object left open at the end of
        // the text.
        val broken = "{\"a\": [1, 2,],\n \"b\": \"x"
        val repaired = JsonHolderImpl(json = broken).state.value
        assertNull(repaired.error)
        assertEquals(JsonObject(mapOf("a" to JsonArray(listOf(JsonNumber("1"), JsonNumber("2"))), "b" to JsonString("x"))), repaired.parsedJson)

        // Strictly, column 13 is the ']' right after the trailing comma at column 12.
        assertEquals(JsonError("Unexpected ']', expected a value", 1, 13), strict(broken).error)

        // Not created at once: the text waits for UpdateJson, which sets raw at once and parses after.
        val holder = JsonHolderImpl(json = "{\"a\": }", autoDisplay = false)
        // Before any dispatch the state equals a default state holding only the raw text, which
        // shows no parse has run yet.
        assertEquals(JsonHolderState(raw = "{\"a\": }"), holder.state.value)
        holder.dispatch(JsonAction.UpdateJson("{\"a\": }"))
        // The parse lands later, so the test waits up to five seconds for the first state that
        // carries an error.
        val unrepairable = runBlocking { withTimeout(5_000) { holder.state.first { it.error != null } } }
        // Column 7 is the '}' where the value of "a" belongs. The default repair can't make this
        // text parse, so the strict error stays and no tree is kept.
        assertEquals(JsonError("Unexpected '}', expected a value", 1, 7), unrepairable.error)
        assertNull(unrepairable.parsedJson)
        holder.close()
    }

    @Test
    fun `lines pretty-print the tree and a fold hides its block`() {
        val holder = JsonHolderImpl(json = """{"a":{"b":[1,true,null]},"c":"x\ny","d":[]}""")
        val lines = holder.state.value.allLines
        assertEquals(
            listOf("{", "  \"a\": {", "    \"b\": [", "      1,", "      true,", "      null", "    ]", "  },", "  \"c\": \"x\\ny\",", "  \"d\": []", "}"),
            lines.map { it.text },
        )
        lines.forEach { line -> assertEquals(line.text, line.parts.joinToString("") { it.text }) }
        // Only the three non-empty openers get fold ids 0, 1 and 2: the root, "a" and "b". The
        // empty array "d" prints on one line and gets none.
        assertEquals(listOf(0, 1, 2), lines.mapNotNull { it.foldId })

        // Folding id 1, the "a" block, keeps its opener line and hides the six lines below it. A
        // second toggle brings back the full list.
        holder.dispatch(JsonAction.ToggleFold(1))
        assertEquals(listOf("{", "  \"a\": {", "  \"c\": \"x\\ny\",", "  \"d\": []", "}"), holder.state.value.visibleLines.map { it.text })
        holder.dispatch(JsonAction.ToggleFold(1))
        assertEquals(lines, holder.state.value.visibleLines)
    }
}
