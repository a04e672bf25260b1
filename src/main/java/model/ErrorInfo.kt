/*
 * Carries one error to Dart. describe gives a one-line log text, and toDetails builds the map that
 * DispatchRunnable nests under an event's error key.
 */
package model

/** An error as the Dart side receives it: a code, a message, the stage it came from and details. */
class ErrorInfo(
    @JvmField val code: String,
    @JvmField val message: String,
    @JvmField val stage: String?,
    @JvmField val details: Any?,
) {
    fun describe(): String = "code=$code, stage=$stage, message=$message, details=$details"

    fun toDetails(): Map<String, Any?> = mapOf("code" to code, "message" to message, "stage" to stage, "details" to details)
}
