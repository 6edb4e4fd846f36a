package dev.galtenex.jsoncmp.domain.store

import dev.galtenex.jsoncmp.domain.line.linesOf
import dev.galtenex.jsoncmp.domain.parser.JsonParseException
import dev.galtenex.jsoncmp.domain.parser.JsonParser
import dev.galtenex.jsoncmp.domain.parser.repairJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds one JSON document: its text, tree or error, pretty-printed lines and folds.
 *
 * @param json The text the holder starts with.
 * @param tryForceFixMalformedJson When the strict parse fails, parse once more a copy with
 *   trailing commas dropped and an unclosed string and brackets closed; if that parses, it is
 *   shown with no error, else the strict error stands.
 * @param autoDisplay Parse and lay out [json] at once; false leaves that to the first
 *   [JsonAction.UpdateJson].
 */
public class JsonHolderImpl(
    json: String = "",
    private val tryForceFixMalformedJson: Boolean = true,
    autoDisplay: Boolean = true,
) {
    // Parsing runs on this scope, off the main thread, until close().
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The latest parse, cancelled when newer text arrives.
     */
    private var parseJob: Job? = null
    /**
     * With autoDisplay, the first parse runs at once on the constructing thread.
     */
    private val mutableState = MutableStateFlow(if (autoDisplay) evaluate(json) else JsonHolderState(raw = json))

    public val state: StateFlow<JsonHolderState> = mutableState.asStateFlow()

    public fun dispatch(action: JsonAction) {
        when (action) {
            is JsonAction.UpdateJson -> {
                // raw is set at once so that a text field never lags behind; the parse follows.
                mutableState.update { it.copy(raw = action.raw) }
                // Cancelling is cooperative and evaluate never suspends, so a parse already
                // running may still finish; the raw check below is what discards it.
                parseJob?.cancel()
                parseJob = scope.launch {
                    // evaluate builds a fresh state, so every fold is undone once this lands.
                    val parsed = evaluate(action.raw)
                    // Kept only while no newer text has arrived.
                    mutableState.update { if (it.raw == action.raw) parsed else it }
                }
            }
            is JsonAction.ToggleFold -> mutableState.update {
                // Toggling the same id twice restores the earlier fold set.
                val folded = if (action.foldId in it.foldState) it.foldState - action.foldId else it.foldState + action.foldId
                it.copy(foldState = folded)
            }
        }
    }

    /** Ends the holder's scope; a parse still running is dropped. */
    public fun close() {
        // After this, UpdateJson still sets raw, but its parse never runs.
        scope.cancel()
    }

    private fun evaluate(raw: String): JsonHolderState {
        val node = try {
            JsonParser(raw).parse()
        } catch (strict: JsonParseException) {
            val repaired = if (tryForceFixMalformedJson) {
                try {
                    // The repair is tried only after the strict parse fails, so valid text never
                    // goes through repairJson.
                    JsonParser(repairJson(raw)).parse()
                } catch (_: JsonParseException) {
                    null
                }
            } else {
                null
            }
            // The strict error is kept, so its line and column point into raw and not into the
            // repaired copy.
            repaired ?: return JsonHolderState(raw = raw, error = strict.error)
        }
        // After a repair, error is null and the lines come from the repaired tree, while raw stays
        // as typed.
        return JsonHolderState(raw = raw, parsedJson = node, allLines = linesOf(node))
    }
}
