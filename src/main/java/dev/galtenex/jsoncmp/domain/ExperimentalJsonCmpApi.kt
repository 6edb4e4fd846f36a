package dev.galtenex.jsoncmp.domain

/**
 * Marks the library's public calls whose shape may still change; callers opt in with
 * `@OptIn(ExperimentalJsonCmpApi::class)`.
 */
@RequiresOptIn(message = "This jsoncmp API is experimental and may change.")
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
public annotation class ExperimentalJsonCmpApi
