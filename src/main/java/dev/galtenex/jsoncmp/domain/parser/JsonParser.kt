/*
 * A strict recursive-descent parser turns JSON text into a JsonNode tree, and repairJson rewrites
 * malformed text for a second try. Every reader in JsonParser shares the one cursor pos: each
 * starts at its token's first character and leaves pos just past the token, and skipWhitespace
 * runs before each structural check. fail turns pos into a line and column and throws. pos is
 * never reset, so each instance parses once. repairJson works apart from the parser, in one pass
 * that tracks whether it is inside a string and keeps a stack of expected closing brackets.
 */
package dev.galtenex.jsoncmp.domain.parser

import dev.galtenex.jsoncmp.domain.model.JsonNode

/**
 * Strict JSON parser: [parse] gives the tree of the whole text or throws a
 * [JsonParseException] that says what is wrong and where.
 */
internal class JsonParser(private val text: String) {
    /**
     * Index of the next unread character; it only moves forward.
     */
    private var pos = 0

    fun parse(): JsonNode {
        val node = value()
        skipWhitespace()
        if (pos < text.length) fail("Unexpected '${text[pos]}' after the JSON value")
        return node
    }

    private fun value(): JsonNode {
        skipWhitespace()
        val c = text.getOrNull(pos) ?: fail("Unexpected end of input, expected a value")
        // The first character picks the reader, so a leading '+' or '.' is not a value start.
        return when (c) {
            '{' -> obj()
            '[' -> array()
            '"' -> JsonNode.JsonString(string())
            't' -> literal("true", JsonNode.JsonBoolean(true))
            'f' -> literal("false", JsonNode.JsonBoolean(false))
            'n' -> literal("null", JsonNode.JsonNull)
            else -> if (c == '-' || c in '0'..'9') number() else fail("Unexpected '$c', expected a value")
        }
    }

    private fun obj(): JsonNode {
        pos++
        val entries = LinkedHashMap<String, JsonNode>()
        skipWhitespace()
        if (text.getOrNull(pos) == '}') return JsonNode.JsonObject(entries).also { pos++ }
        while (true) {
            skipWhitespace()
            if (text.getOrNull(pos) != '"') fail("Expected a property name in double quotes")
            val key = string()
            skipWhitespace()
            if (text.getOrNull(pos) != ':') fail("Expected ':' after the property name")
            // A repeated key overwrites its earlier value in the LinkedHashMap but keeps the key's
            // first position.
            pos++
            entries[key] = value()
            skipWhitespace()
            // A comma followed by '}' fails on the next loop at the property-name check, so
            // trailing commas are rejected here.
            when (text.getOrNull(pos)) {
                ',' -> pos++
                '}' -> return JsonNode.JsonObject(entries).also { pos++ }
                else -> fail("Expected ',' or '}' in the object")
            }
        }
    }

    private fun array(): JsonNode {
        pos++
        val items = mutableListOf<JsonNode>()
        skipWhitespace()
        if (text.getOrNull(pos) == ']') return JsonNode.JsonArray(items).also { pos++ }
        while (true) {
            // "[1,]" fails inside value(), because ']' cannot start a value.
            items += value()
            skipWhitespace()
            when (text.getOrNull(pos)) {
                ',' -> pos++
                ']' -> return JsonNode.JsonArray(items).also { pos++ }
                else -> fail("Expected ',' or ']' in the array")
            }
        }
    }

    private fun string(): String {
        pos++
        val sb = StringBuilder()
        while (true) {
            val c = text.getOrNull(pos) ?: fail("Unterminated string")
            when {
                c == '"' -> return sb.toString().also { pos++ }
                c == '\\' -> sb.append(escape())
                // Raw characters below a space, including a newline, must be escaped inside a
                // string.
                c < ' ' -> fail("Control character in a string")
                else -> sb.append(c).also { pos++ }
            }
        }
    }

    /** Decodes the escape at [pos] (its backslash) and moves past it. */
    private fun escape(): Char {
        pos++
        val decoded = when (val c = text.getOrNull(pos) ?: fail("Unterminated string")) {
            '"', '\\', '/' -> c
            'b' -> '\b'
            'f' -> '\u000C'
            'n' -> '\n'
            'r' -> '\r'
            't' -> '\t'
            'u' -> {
                // Takes up to four characters, clipped at the end of the text so that substring
                // cannot throw; fewer than four fail.
                val hex = text.substring(pos + 1, minOf(pos + 5, text.length))
                if (hex.length < 4 || !hex.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) fail("Invalid \\u escape")
                // This moves pos onto the last hex digit, and the pos++ below steps past it: for a
                // backslash at p, pos goes to p+1, p+5 and then p+6.
                pos += 4
                hex.toInt(16).toChar()
            }
            else -> fail("Invalid escape '\\$c'")
        }
        pos++
        return decoded
    }

    private fun number(): JsonNode {
        // The match must start exactly at pos. A valid prefix stops it, so "01" reads "0" and then
        // fails on '1' in the caller.
        val match = NUMBER.matchAt(text, pos) ?: fail("Invalid number")
        pos = match.range.last + 1
        return JsonNode.JsonNumber(match.value)
    }

    private fun literal(word: String, node: JsonNode): JsonNode {
        // Only the word itself is checked: "trueish" reads true and then fails on 'i' in the
        // caller.
        if (!text.startsWith(word, pos)) fail("Invalid literal, expected '$word'")
        pos += word.length
        return node
    }

    private fun skipWhitespace() {
        while (pos < text.length && text[pos] in " \t\n\r") pos++
    }

    private fun fail(message: String): Nothing {
        // For pos 0, lastIndexOf gets -1 and lineStart is 0. For "{\n  x" failing at pos 4,
        // lineStart is 2, the line is 2 and the column is 3.
        val lineStart = text.lastIndexOf('\n', pos - 1) + 1
        val line = 1 + (0 until lineStart).count { text[it] == '\n' }
        throw JsonParseException(JsonError(message, line, pos - lineStart + 1))
    }

    private companion object {
        /**
         * Leading zeros are not allowed, and a fraction or exponent needs digits.
         */
        val NUMBER = Regex("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")
    }
}

/**
 * A copy of [text] with trailing commas dropped, and an unclosed string and unclosed brackets
 * closed, for a second try at parsing malformed input.
 */
internal fun repairJson(text: String): String {
    val out = StringBuilder()
    // This is a stack of the brackets still owed. It is popped only when a closing bracket matches
    // its top, and a stray closing bracket is copied without popping.
    val closers = ArrayDeque<Char>()
    var inString = false
    var i = 0
    while (i < text.length) {
        val c = text[i]
        if (inString) {
            // An escape is copied whole; a lone backslash at the very end is dropped.
            if (c == '\\') {
                // The backslash and the next character are copied together, so an escaped quote
                // does not end the string.
                if (i + 1 < text.length) out.append(c).append(text[++i])
            } else {
                out.append(c)
                inString = c != '"'
            }
        } else {
            when (c) {
                '"' -> inString = true
                '{' -> closers.addLast('}')
                '[' -> closers.addLast(']')
                '}', ']' -> if (closers.lastOrNull() == c) closers.removeLast()
            }
            // Commas are examined only outside strings. "[1, 2, ]" becomes "[1, 2 ]".
            if (c == ',') {
                var next = i + 1
                while (next < text.length && text[next].isWhitespace()) next++
                // A comma before a closing bracket or at the very end is dropped.
                if (text.getOrNull(next).let { it != null && it != '}' && it != ']' }) out.append(c)
            } else {
                out.append(c)
            }
        }
        i++
    }
    // "{\"a\": [1, \"b" gets a quote and then "]}", in reverse order of opening.
    if (inString) out.append('"')
    while (closers.isNotEmpty()) out.append(closers.removeLast())
    return out.toString()
}
