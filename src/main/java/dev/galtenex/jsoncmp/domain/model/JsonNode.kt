package dev.galtenex.jsoncmp.domain.model

/**
 * A parsed JSON value.
 */
public sealed interface JsonNode {
    /** An object; [entries] keep the order of the source text (a repeated key keeps its last value). */
    public data class JsonObject(val entries: Map<String, JsonNode>) : JsonNode

    /**
     * Items keep their source order, and duplicates are kept.
     */
    public data class JsonArray(val items: List<JsonNode>) : JsonNode

    /** A string, with its escapes decoded. */
    public data class JsonString(val value: String) : JsonNode

    /** A number, kept as its literal so that it is shown exactly as written. */
    public data class JsonNumber(val literal: String) : JsonNode

    public data class JsonBoolean(val value: Boolean) : JsonNode

    /**
     * A single instance; scalarPart renders it through its else branch.
     */
    public data object JsonNull : JsonNode
}
