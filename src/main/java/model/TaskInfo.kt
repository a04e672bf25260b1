package model

/** One task event: which task, what happened, and the progress, output or error it carries. */
class TaskInfo @JvmOverloads constructor(
    @JvmField val taskId: String?,
    @JvmField val type: TaskStage,
    @JvmField val stage: String?,
    @JvmField val progress: Double? = null,
    @JvmField val outputPath: String? = null,
    @JvmField val error: ErrorInfo? = null,
)
