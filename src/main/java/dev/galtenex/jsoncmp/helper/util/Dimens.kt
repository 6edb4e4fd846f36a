package dev.galtenex.jsoncmp.helper.util

import androidx.compose.ui.unit.dp

/** Side of the gutter's fold glyph slot. */
internal val foldGlyphSize = 14.dp
