package dev.galtenex.jsoncmp.domain.store

/** What a view asks of a [JsonHolderImpl]. */
public sealed interface JsonAction {
    /** Replaces the document's text with [raw]. */
    public data class UpdateJson(val raw: String) : JsonAction

    /** Folds the block whose opening line has [foldId], or unfolds it when it is folded. */
    public data class ToggleFold(val foldId: Int) : JsonAction
}
