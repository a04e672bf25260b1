package model

/** A photo request: the input frames, the metadata file, where to write and the output size. */
class ImageResult(
    @JvmField val imagePaths: List<String>,
    @JvmField val gesturePath: String,
    @JvmField val resultPath: String,
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val quality: Int,
    @JvmField val backgroundImagePath: String?,
    @JvmField val electricKeyPath: String?,
)
