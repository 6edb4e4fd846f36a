/*
 * UI tests for the viewer, with a fake clipboard supplied through LocalClipboardManager so that
 * copied text can be read back. json and query are snapshot state, so assigning either one in a
 * test recomposes the content that showViewer set. One test folds and unfolds a block and then
 * swaps in bad JSON. The other checks match counting, wrap-around, and hidden matches counted at a
 * fold's chip.
 */
package dev.galtenex.jsoncmp.ui.viewer

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.AnnotatedString
import dev.galtenex.jsoncmp.domain.ExperimentalJsonCmpApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test

@OptIn(ExperimentalJsonCmpApi::class)
class JsonViewerTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Holds the last copied text, which getText returns.
     */
    private var copied: AnnotatedString? = null
    private val clipboard = object : ClipboardManager {
        override fun setText(annotatedString: AnnotatedString) {
            copied = annotatedString
        }

        override fun getText() = copied
    }
    private var json by mutableStateOf("""{"name":"John","address":{"city":"Oslo","zip":"0150"},"tags":["a","b"]}""")
    private var query by mutableStateOf("")
    private lateinit var state: JsonViewerState

    private fun showViewer() = rule.setContent {
        CompositionLocalProvider(LocalClipboardManager provides clipboard) {
            // Reading json here lets an assignment to the field reach the viewer state on
            // recomposition.
            state = rememberJsonViewerState(json)
            JsonViewer(Modifier.fillMaxSize(), state, query)
        }
    }

    @Test
    fun `glyph folds a block, the chip copies and unfolds it, a new json replaces it`() {
        showViewer()
        rule.onNodeWithText("    \"city\": \"Oslo\",").assertExists()
        // "11" is the last line number.
        rule.onNodeWithText("11").assertExists()
        // The glyphs of lines 1, 3 and 7: fold "address".
        rule.onAllNodesWithText("\u25bc")[1].performClick()
        rule.onNodeWithText("    \"city\": \"Oslo\",").assertDoesNotExist()
        // A folded block shows a right-pointing glyph in place of the down one.
        rule.onNodeWithText("\u25b6").assertExists()

        // A long click on the ellipsis chip copies the hidden block, printed from column zero
        // rather than at its nested indent.
        rule.onNodeWithText("...").performTouchInput { longClick() }
        rule.runOnIdle { assertEquals("{\n  \"city\": \"Oslo\",\n  \"zip\": \"0150\"\n}", copied?.text) }
        // A plain click on the chip unfolds the block.
        rule.onNodeWithText("...").performClick()
        rule.onNodeWithText("    \"city\": \"Oslo\",").assertExists()

        // An unclosed array: once the delayed parse sets the error, the tree is gone and the old
        // lines go with it.
        json = "[1, 2"
        rule.waitUntil(5_000) { state.error != null }
        assertNull(state.parsedJson)
        rule.onNodeWithText("    \"city\": \"Oslo\",").assertDoesNotExist()
    }

    @Test
    fun `search counts matches, wraps, and counts a folded block's hidden ones at its chip`() {
        showViewer()
        // "John" once, "Oslo" twice.
        query = "o"
        rule.onNodeWithText("1 of 3").assertExists()
        // Three Next presses from match 1 of 3 wrap back to 1.
        rule.onNodeWithText("Next").performClick()
        rule.onNodeWithText("Next").performClick()
        rule.onNodeWithText("Next").performClick()
        rule.onNodeWithText("1 of 3").assertExists()
        // Previous from the first match wraps to the last.
        rule.onNodeWithText("Previous").performClick()
        rule.onNodeWithText("3 of 3").assertExists()

        // Folding "address" hides both Oslo matches. The count becomes 2: "John", plus a single
        // match at the chip however many matches the hidden lines hold.
        rule.onAllNodesWithText("\u25bc")[1].performClick()
        rule.onNodeWithText("2 of 2").assertExists()
        // A new query starts again at its first match.
        query = "a"
        // With "address" still folded, "a" matches in "name", "address", "tags" and the value "a".
        // The hidden lines hold no "a", so no chip match is added.
        rule.onNodeWithText("1 of 4").assertExists()
        query = "zzz"
        rule.onNodeWithText("No matches").assertExists()
    }
}
