/*
 * Holds the viewer's and editor's colour palettes and maps each kind of JSON part to a colour.
 * JsonViewer provides a JsonTheme's palette through LocalJsonCmpColors, and the composables below
 * read it from there. partColor is what keeps raw-text highlighting and pretty-printed lines in
 * the same colours, since highlightJson styles its tokens through it.
 */
package dev.galtenex.jsoncmp.theme

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import dev.galtenex.jsoncmp.domain.line.JsonPart
import dev.galtenex.jsoncmp.domain.line.LinePart

/** The colours of the viewer and the editor. */
@Immutable
public data class JsonCmpColors(
    val background: Color,
    val lineNumber: Color,
    val gutterBorder: Color,
    val foldHint: Color,
    val foldEllipsis: Color,
    val highlight: Color,
    val highlightFg: Color,
    val punctuation: Color,
    val propertyName: Color,
    val stringValue: Color,
    val numberValue: Color,
    val booleanValue: Color,
    val nullValue: Color,
) {
    /**
     * These are the two preset palettes that JsonTheme wraps. highlightFg is black in both, and it
     * is drawn over the highlight background.
     */
    public companion object {
        /**
         * This is also the default of LocalJsonCmpColors when no theme is provided.
         */
        public val light: JsonCmpColors = JsonCmpColors(
            background = Color(0xFFFFFFFF),
            lineNumber = Color(0xFF8C8C8C),
            gutterBorder = Color(0xFFDDDDDD),
            foldHint = Color(0xFF616161),
            foldEllipsis = Color(0xFF1565C0),
            highlight = Color(0xFFFFE066),
            highlightFg = Color(0xFF000000),
            punctuation = Color(0xFF333333),
            propertyName = Color(0xFF8E24AA),
            stringValue = Color(0xFF2E7D32),
            numberValue = Color(0xFF1565C0),
            booleanValue = Color(0xFFC62828),
            nullValue = Color(0xFF6D4C41),
        )

        /**
         * This is the palette JsonViewer uses unless a theme is passed.
         */
        public val dark: JsonCmpColors = JsonCmpColors(
            background = Color(0xFF1E1E1E),
            lineNumber = Color(0xFF858585),
            gutterBorder = Color(0xFF3C3C3C),
            foldHint = Color(0xFFC5C5C5),
            foldEllipsis = Color(0xFF4FC1FF),
            highlight = Color(0xFFF2CC60),
            highlightFg = Color(0xFF000000),
            punctuation = Color(0xFFD4D4D4),
            propertyName = Color(0xFF9CDCFE),
            stringValue = Color(0xFFCE9178),
            numberValue = Color(0xFFB5CEA8),
            booleanValue = Color(0xFF569CD6),
            nullValue = Color(0xFFC586C0),
        )
    }
}

/** The colours the controls draw with; light unless a theme provides others. */
public val LocalJsonCmpColors = staticCompositionLocalOf { JsonCmpColors.light }

/** The themes the composables take. */
public enum class JsonTheme(public val colors: JsonCmpColors) {
    Light(JsonCmpColors.light),
    Dark(JsonCmpColors.dark),
}

/**
 * Equal-width glyphs keep the two-space indents of the pretty-printed lines aligned.
 */
internal val monoStyle: TextStyle = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 13.sp)

/** The colour of [part], by its kind. */
internal fun partColor(part: LinePart, colors: JsonCmpColors): Color = when (part.kind) {
    // Whitespace shares the punctuation colour, although highlightJson does not style whitespace
    // at all. This when has no else branch, so a new JsonPart must be given a colour here before
    // the code compiles.
    JsonPart.Whitespace, JsonPart.Punctuation -> colors.punctuation
    JsonPart.PropertyName -> colors.propertyName
    JsonPart.StringValue -> colors.stringValue
    JsonPart.NumberValue -> colors.numberValue
    JsonPart.BooleanValue -> colors.booleanValue
    JsonPart.NullValue -> colors.nullValue
}
