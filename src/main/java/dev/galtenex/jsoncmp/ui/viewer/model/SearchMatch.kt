package dev.galtenex.jsoncmp.ui.viewer.model

/**
 * Pairs a line index with a character offset, compared by value as a data class.
 */
data class SearchMatch(val lineIdx: Int, val charOffset: Int)
