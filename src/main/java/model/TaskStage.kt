/*
 * label equals the constant's name, so failed sends the string failed.
 */
package model

/** The kind of a task event; label is the name the Dart side receives. */
enum class TaskStage {
    started,
    progress,
    finished,
    failed;

    @JvmField
    val label: String = name
}
