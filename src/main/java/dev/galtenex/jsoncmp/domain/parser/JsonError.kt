package dev.galtenex.jsoncmp.domain.parser

/**
 * Why a text is not valid JSON, and where: [line] and [column] count from 1.
 */
public data class JsonError(val message: String, val line: Int, val column: Int) {
    override fun toString(): String = "$message at line $line, column $column"
}

internal class JsonParseException(val error: JsonError) : Exception(error.toString())
