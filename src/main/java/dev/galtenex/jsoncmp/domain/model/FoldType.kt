package dev.galtenex.jsoncmp.domain.model

/** The kind of block a foldable line opens, with the brackets that enclose it. */
public enum class FoldType(public val opening: String, public val closing: String) {
    /**
     * opening + closing is the one-line form of an empty block, such as "{}".
     */
    OBJECT("{", "}"),
    ARRAY("[", "]"),
}
