package bst.plugin

import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.text.SpannableString
import android.text.style.LocaleSpan
import android.text.style.TtsSpan
import android.text.style.URLSpan
import android.util.Base64
import android.util.Log
import app.callback.CallbackTask
import app.webview.WebViewUtils
import io.flutter.embedding.engine.FlutterJNI
import model.ErrorInfo
import model.ImageResult
import model.TaskInfo
import model.TaskStage
import output.OutputPathResolver
import parsing.ArgsParser
import plugin.PluginException
import java.io.File
import java.io.FileNotFoundException
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

// The meaning of the four slots depends on the mode chosen by the constructor.
class BstPluginHelper : biometric.BiometricCallback, handlers.MethodCallHandler, keystore.SymmetricCipher {
    /**
     * Set once by each constructor. onSuccess and onError treat 10 as the migration-completion
     * role and every other value as the plain migration callback role.
     */
    @JvmField
    val mode: Int

    /**
     * Holds the context (modes 12 and 13), the preferences name (14), the mutex (0), the
     * serializer map (7 and the default mode), the text value (2), or a key size in the builder
     * roles.
     */
    @JvmField
    var first: Any? = null

    /**
     * Holds the coordinator whose extra is the shared busy flag (12 and 13), the data Cipher (14),
     * the init deferred (0), the channel name (3), the parser map, the string attributes (2), or
     * an IV or tag size in the builder roles.
     */
    @JvmField
    var second: Any? = null

    /**
     * Holds the mode-13 helper (12), the logger (13), the SecureRandom (14), the handler list (0),
     * the codec (3), the legacy serializer map, or a size, hash type or locale tag, depending on
     * the role.
     */
    @JvmField
    var third: Any? = null

    /**
     * Holds the path resolver (12), the executor (13), the unwrapped AES key (14), the data store
     * (0), the task queue (3), the legacy parser map, a variant or id requirement, or the URL
     * string (2), depending on the role.
     */
    @JvmField
    var fourth: Any? = null

    /**
     * Sets only mode and leaves all four slots null, so setters such as setKeySize, setIvSize and
     * useDefaultTagSize can fill them before a build method runs. flag is never read.
     */
    constructor(mode: Int, flag: Boolean) {
        this.mode = mode
    }

    /**
     * Stores the four values exactly as given. The parameter order starts with fourth, so callers
     * must pass values in that shifted order.
     */
    constructor(fourth: Any?, first: Any?, second: Any?, third: Any?, mode: Int) {
        this.mode = mode
        this.fourth = fourth
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Builds the mode-12 method-call handler. processor must be a mode-13 helper, because
     * onMethodCall casts third to this class and calls startDeliveryTask on it. emitter and loader
     * are not stored.
     */
    constructor(
        context: Context,
        emitter: keystore.KeyStoreWrapper,
        coordinator: app.dispatch.ChannelHandler,
        loader: support.ProcessorState,
        processor: BstPluginHelper,
        installer: support.DebugLogger,
    ) {
        mode = 12
        first = context
        second = coordinator
        third = processor
        fourth = OutputPathResolver(context, installer)
    }

    /**
     * Builds the mode-13 photo worker. Its executor has a single thread, so submitted
     * CallbackTasks run one at a time in the order they were submitted. loader is not stored.
     */
    constructor(context: Context, coordinator: app.dispatch.ChannelHandler, loader: support.ProcessorState, installer: support.DebugLogger) {
        mode = 13
        first = context
        second = coordinator
        third = installer
        val service = Executors.newSingleThreadExecutor()
        fourth = service
    }

    @Throws(
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    /**
     * Builds the mode-14 storage cipher. It reads the wrapped AES key from the preferences file
     * and unwraps it, or on first use creates a key, wraps it and saves it. Either way the
     * unwrapped key ends up in fourth.
     */
    constructor(context: Context, cipher: Cipher?, options: biometric.StorageOptions) {
        mode = 14
        val preferencesName = options.getSharedPreferencesName()
        first = preferencesName
        // One SecureRandom serves both key generation here and the fresh IV that every encrypt
        // call draws.
        val random = SecureRandom()
        third = random
        // keyCipher.doFinal unwraps a stored value or wraps a new one. Which transform it applies
        // depends on how the supplied cipher was initialized.
        val keyCipher = cipher ?: Cipher.getInstance("AES/GCM/NoPadding")
        val sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
        // A null result means this preferences file holds no key yet, which sends control to the
        // generation branch.
        val storedKey = sharedPreferences.getString("BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK", null)
        val key: SecretKeySpec
        if (storedKey != null) {
            val keyBytes = keyCipher.doFinal(Base64.decode(storedKey, Base64.DEFAULT))
            key = SecretKeySpec(keyBytes, "AES")
        } else {
            // 32 random bytes give a 256-bit AES key.
            val keyBytes = ByteArray(32)
            random.nextBytes(keyBytes)
            key = SecretKeySpec(keyBytes, "AES")
            val wrappedKey = keyCipher.doFinal(keyBytes)
            val editor = sharedPreferences.edit()
            editor.putString(
                "BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                Base64.encodeToString(wrappedKey, Base64.DEFAULT),
            )
            // apply writes to disk asynchronously. The key is already usable in memory, so encrypt
            // works before the write finishes.
            editor.apply()
        }
        fourth = key
        // This data cipher is separate from keyCipher. encrypt and decrypt reinitialize it on
        // every call with the current IV.
        second = Cipher.getInstance("AES/GCM/NoPadding")
    }

    /**
     * Builds the mode-1 role: the scope, a consumer, a channel with capacity Int.MAX_VALUE and an
     * AtomicInteger counter. onComplete is hooked to the scope's Job only when the scope context
     * contains one.
     */
    constructor(scope: kotlinx.coroutines.CoroutineScope, onComplete: (Throwable?) -> Unit, consumer: datastore.ActorConsumer) {
        mode = 1
        first = scope
        second = consumer
        third = kotlinx.coroutines.channels.Channel<Any?>(Int.MAX_VALUE)
        fourth = java.util.concurrent.atomic.AtomicInteger()
        val job = scope.coroutineContext[kotlinx.coroutines.Job]
        if (job != null) {
            val handler = datastore.ActorCompletion(onComplete, this, 2)
            job.invokeOnCompletion(handler)
        }
    }

    /**
     * Mode 15 gets an empty HashSet plus a new ProcessorState and DebugLogger. Every other mode
     * gets four empty maps, which the register methods use: first for serializers, second for
     * parsers, third for legacy serializers, fourth for legacy parsers.
     */
    constructor(mode: Int) {
        this.mode = mode
        when (mode) {
            15 -> {
                val loader = support.ProcessorState()
                val installer = support.DebugLogger()
                first = HashSet<Any?>()
                second = loader
                third = installer
            }
            else -> {
                first = HashMap<Any?, Any?>()
                second = HashMap<Any?, Any?>()
                third = HashMap<Any?, Any?>()
                fourth = HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * Copies each registry map, so registering here leaves the source registry unchanged. The
     * copies are shallow, so the entries themselves are shared.
     */
    constructor(registry: serialization.SerializationRegistry) {
        mode = 7
        first = HashMap(registry.serializers)
        second = HashMap(registry.parsers)
        third = HashMap(registry.legacySerializers)
        fourth = HashMap(registry.legacyParsers)
    }

    /**
     * Builds the mode-3 channel used by writeValue and fetchValue. taskQueue may be null, in which
     * case fetchValue registers without a queue.
     */
    constructor(messenger: messaging.BinaryMessenger, channel: String, codec: messaging.MessageCodec<*>, taskQueue: messaging.TaskQueue?) {
        mode = 3
        first = messenger
        second = channel
        third = codec
        fourth = taskQueue
    }

    /**
     * Builds the mode-0 initializer with a mutex and an incomplete deferred that runIfNeeded
     * completes. toList takes a snapshot, so later changes to the caller's list are not seen.
     */
    constructor(store: datastore.DataStoreCore, handlers: List<*>) {
        mode = 0
        fourth = store
        first = kotlinx.coroutines.sync.Mutex()
        val deferred: kotlinx.coroutines.CompletableDeferred<Unit> =
            kotlinx.coroutines.CompletableDeferred(null)
        second = deferred
        third = handlers.toList()
    }

    /**
     * label goes to fourth, which getValueSpannable applies as a whole-text URLSpan. third is read
     * there as a locale tag string.
     */
    constructor(value: String?, values: Array<String>?, label: String?, source: channels.TextEditState?) {
        mode = 2
        first = value
        second = values
        fourth = label
        third = source
    }

    /**
     * Validates the request before claiming the busy flag, so a rejected request never leaves the
     * flag set. Nothing in this method clears the flag.
     */
    @Throws(FileNotFoundException::class)
    fun startDeliveryTask(taskId: String, args: ImageResult) {
        Log.i("BstPhotoProcessor", "photo start requested taskId=$taskId args=${WebViewUtils.describeImageResult(args)}")
        val imagePaths = args.imagePaths
        // Each check throws IllegalArgumentException. For example, width 0 fails here before any
        // file is touched.
        if (imagePaths.isEmpty()) {
            throw IllegalArgumentException("imagePaths must not be empty.")
        }
        if (args.width <= 0) {
            throw IllegalArgumentException("width must be positive.")
        }
        if (args.height <= 0) {
            throw IllegalArgumentException("height must be positive.")
        }
        // Every image path and the gesture path must exist. The background and electric key paths
        // are checked only when they are non-null.
        for (imagePath in imagePaths) {
            ensureFileExists(imagePath)
        }
        ensureFileExists(args.gesturePath)
        args.backgroundImagePath?.let { backgroundImagePath ->
            ensureFileExists(backgroundImagePath)
        }
        args.electricKeyPath?.let { electricKeyPath ->
            ensureFileExists(electricKeyPath)
        }

        // Creates the missing parent directories of the output file so the worker can write the
        // result there.
        val outputPath = args.resultPath
        val parent = File(outputPath).parentFile
        if (parent != null) {
            Log.d(
                "BstPhotoProcessor",
                "photo ensureParentExists path=$outputPath parent=${parent.absolutePath} exists=${parent.exists()}",
            )
            if (!parent.exists()) {
                parent.mkdirs()
                Log.d("BstPhotoProcessor", "photo created output parent=${parent.absolutePath}")
            }
        }

        Log.d("BstPhotoProcessor", "photo validation passed args=${WebViewUtils.describeImageResult(args)}")

        val coordinator = second as app.dispatch.ChannelHandler
        val busy = coordinator.extra as AtomicBoolean
        Log.i("BstTaskCoordinator", "startTask taskId=$taskId stage=photo busyBefore=${busy.get()}")
        // The compare-and-set from false to true is atomic, so only one of two racing calls wins.
        // The loser gets a "busy" PluginException with stage "photo".
        if (!busy.compareAndSet(false, true)) {
            Log.w("BstTaskCoordinator", "startTask rejected taskId=$taskId stage=photo because another task is running")
            throw PluginException(ErrorInfo("busy", "BST SDK is already processing another task.", "photo", null))
        }

        (coordinator.target as keystore.KeyStoreWrapper).emitEvent(TaskInfo(taskId, TaskStage.started, "photo"))
        Log.d("BstTaskCoordinator", "startTask emitted started event taskId=$taskId stage=photo")

        Log.d("BstPhotoProcessor", "photo submit worker taskId=$taskId")
        // The task is only queued here. The caller gets control back before any image processing
        // begins.
        val task = CallbackTask(taskId, this, args, 3)
        (fourth as ExecutorService).execute(task)
    }

    /**
     * In mode 10 this finishes a biometric-to-biometric migration after the second authentication.
     * In every other mode it ends the migration and forwards success.
     */
    override fun onSuccess(result: BiometricPrompt.AuthenticationResult?) {
        when (mode) {
            10 -> {
                val data = second as HashMap<*, *>
                val migration = fourth as biometric.MigrationState
                try {
                    Log.d("FlutterSecureStorage", "Step 4/8: Initializing current biometric cipher...")
                    val storage = migration.storage
                    val markers = migration.markers
                    // first holds the cipher produced by the second authentication. The factory
                    // builds the new storage cipher from it.
                    val newCipher = storage.cipherFactory.create(storage.settings, first as Cipher)
                    val preferences = migration.preferences
                    // An empty map skips encryption, but the backup deletion, marker update and
                    // key cleanup still run.
                    if (data.isEmpty()) {
                        Log.i("FlutterSecureStorage", "Step 5/8: No data to encrypt, skipping...")
                    } else {
                        Log.d("FlutterSecureStorage", "Step 5/8: Encrypting all data with current biometric cipher...")
                        biometric.SecureStorage.encryptAll(data, preferences, newCipher)
                    }
                    // The backup is deleted only after encryptAll returns. A failure there jumps
                    // to the catch block and leaves the backup in place.
                    Log.d("FlutterSecureStorage", "Step 6/8: Deleting backup after successful re-encryption...")
                    val backupPreferences = migration.backupPreferences
                    val options = storage.options
                    val context = storage.settings
                    biometric.MigrationBackup.deleteBackup(preferences, backupPreferences, markers, options.keyPrefix)
                    Log.d("FlutterSecureStorage", "Step 7/8: Updating algorithm markers to current...")
                    storage.markAlgorithmCurrent(markers)
                    Log.d("FlutterSecureStorage", "Step 8/8: Deleting old biometric AES key from Android KeyStore...")
                    // Failures while deleting the old key are logged and swallowed. They never
                    // turn the migration into an error.
                    if (storage.cipherFactory.hasSavedKeyCipher()) {
                        try {
                            storage.cipherFactory.savedKeyCipher(context).deleteKey()
                            (third as keystore.SymmetricCipher).setup(context)
                            Log.d("FlutterSecureStorage", "Old key deleted from KeyStore")
                        } catch (e: Exception) {
                            Log.w("FlutterSecureStorage", "Failed to delete old key from KeyStore (may not exist)", e)
                        }
                    }
                    // The storage switches to the new cipher only after every earlier step has
                    // succeeded.
                    storage.storageCipher = newCipher
                    Log.i(
                        "FlutterSecureStorage",
                        "Biometric\u2192Biometric migration WITH BACKUP completed! Data now uses new biometric cipher.",
                    )
                    Log.i("FlutterSecureStorage", "Migrated ${data.size} data items with new biometric algorithm.")
                    migration.callback.onSuccess(null)
                } catch (e: Exception) {
                    Log.e("FlutterSecureStorage", "Failed to complete migration after second authentication", e)
                    migration.callback.onError(e)
                }
            }
            else -> {
                Log.i("FlutterSecureStorage", "Data migration completed successfully!")
                // first holds the handler that endMigration receives, and second holds the
                // callback that gets the success.
                biometric.SecureStorage.endMigration(first as app.dispatch.ChannelHandler)
                @Suppress("UNCHECKED_CAST")
                (second as biometric.BiometricCallback).onSuccess(null)
            }
        }
    }

    override fun onError(e: Exception) {
        when (mode) {
            // A failed second authentication leaves the data untouched and wraps the cause in a
            // "Migration cancelled" exception.
            10 -> {
                Log.e("FlutterSecureStorage", "Second biometric authentication failed for migration", e)
                (fourth as biometric.MigrationState).callback.onError(Exception("Migration cancelled: Second biometric authentication failed", e))
            }
            else -> {
                Log.e("FlutterSecureStorage", "Data migration failed: " + e.message, e)
                val storage = fourth as biometric.SecureStorage
                val resetOnError = storage.options.resetOnError
                val callback = second as biometric.BiometricCallback
                // With resetOnError, all data is deleted through the callback instead of reporting
                // the failure, and then the migration is ended.
                if (resetOnError) {
                    Log.w("FlutterSecureStorage", "resetOnError is enabled. Deleting all data as fallback...")
                    val markers = first as app.dispatch.ChannelHandler
                    storage.deleteAll(markers, callback)
                    biometric.SecureStorage.endMigration(markers)
                } else {
                    Log.e(
                        "FlutterSecureStorage",
                        "Set resetOnError=true to automatically delete data after migration failure.",
                    )
                    // third holds a string naming the algorithm change. It is embedded in the
                    // error message and may be null.
                    val message = "Migration failed after algorithm change (" + (third as String?) +
                        "). Enable resetOnError=true or call deleteAll()."
                    callback.onError(Exception(message, e))
                }
            }
        }
    }

    // Output layout: 12-byte IV followed by the GCM ciphertext.
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
    )
    override fun encrypt(input: ByteArray): ByteArray {
        // A fresh random 12-byte IV is drawn for each call, so encrypting the same input twice
        // gives different outputs.
        val iv = ByteArray(12)
        (third as SecureRandom).nextBytes(iv)
        val spec = GCMParameterSpec(128, iv)
        val cipher = second as Cipher
        // 1 is Cipher.ENCRYPT_MODE. The 128-bit tag adds 16 bytes, so a 5-byte input becomes 21
        // bytes of ciphertext and a 33-byte output.
        cipher.init(1, fourth as SecretKeySpec, spec)
        val encrypted = cipher.doFinal(input)
        val output = ByteArray(encrypted.size + 12)
        System.arraycopy(iv, 0, output, 0, 12)
        System.arraycopy(encrypted, 0, output, 12, encrypted.size)
        return output
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
    )
    /**
     * Expects the layout written by encrypt(): the first 12 bytes are the IV and the rest is ciphertext
     * plus tag. Input shorter than 12 bytes fails in arraycopy. A tag that does not verify throws
     * a BadPaddingException subclass instead of returning data.
     */
    override fun decrypt(input: ByteArray): ByteArray {
        val iv = ByteArray(12)
        System.arraycopy(input, 0, iv, 0, 12)
        // Example: a 33-byte input gives a 12-byte IV and 21 bytes of ciphertext plus tag, which
        // decrypt back to 5 bytes.
        val length = input.size - 12
        val encrypted = ByteArray(length)
        System.arraycopy(input, 12, encrypted, 0, length)
        val spec = GCMParameterSpec(128, iv)
        val cipher = second as Cipher
        // 2 is Cipher.DECRYPT_MODE, and it uses the same key and tag length as encrypt.
        cipher.init(2, fourth as SecretKeySpec, spec)
        return cipher.doFinal(encrypted)
    }

    /**
     * Removes the wrapped key entry. The next mode-14 construction on this file then generates a
     * new key, and data encrypted under the old key cannot be decrypted with it.
     */
    override fun setup(context: Context) {
        context.getSharedPreferences(first as String, Context.MODE_PRIVATE).edit()
            .remove("BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK").apply()
    }

    @Throws(GeneralSecurityException::class)
    fun buildKeyParameters(): aead.AesCtrHmacAeadKey {
        val parameters = first as aead.AesCtrHmacAeadParameters?
        if (parameters == null) {
            throw GeneralSecurityException("Cannot build without parameters")
        }
        val aesKeyMaterial = second as secrets.SecretBytes?
        if (aesKeyMaterial != null) {
            val hmacKeyMaterial = third as secrets.SecretBytes?
            if (hmacKeyMaterial != null) {
                // For example, parameters expecting a 32-byte AES key reject 16 bytes of material
                // with "AES key size mismatch".
                val aesKeySize = (aesKeyMaterial.bytes as secrets.Bytes).data.size
                if (parameters.aesKeySizeBytes != aesKeySize) {
                    throw GeneralSecurityException("AES key size mismatch")
                }
                val hmacKeySize = (hmacKeyMaterial.bytes as secrets.Bytes).data.size
                if (parameters.hmacKeySizeBytes != hmacKeySize) {
                    throw GeneralSecurityException("HMAC key size mismatch")
                }
                val idRequirement = fourth as Int?
                if (parameters.hasIdRequirement() && idRequirement == null) {
                    throw GeneralSecurityException(
                        "Cannot create key without ID requirement with parameters with ID requirement"
                    )
                }
                if (!parameters.hasIdRequirement() && idRequirement != null) {
                    throw GeneralSecurityException(
                        "Cannot create key with ID requirement with parameters without ID requirement"
                    )
                }
                val variant = parameters.variant
                val outputPrefix: secrets.Bytes
                // NO_PREFIX uses the empty prefix, CRUNCHY the legacy prefix and TINK the Tink
                // prefix, each derived from idRequirement. Any other variant throws
                // IllegalStateException.
                if (variant == aead.AeadVariant.NO_PREFIX) {
                    outputPrefix = serialization.OutputPrefixes.EMPTY_PREFIX
                } else if (variant == aead.AeadVariant.CRUNCHY) {
                    outputPrefix = serialization.OutputPrefixes.getLegacyOutputPrefix(idRequirement)
                } else {
                    if (variant != aead.AeadVariant.TINK) {
                        throw IllegalStateException("Unknown AesCtrHmacAeadParameters.Variant: " + parameters.variant)
                    }
                    outputPrefix = serialization.OutputPrefixes.getTinkOutputPrefix(idRequirement)
                }
                return aead.AesCtrHmacAeadKey(parameters, aesKeyMaterial, hmacKeyMaterial, outputPrefix, idRequirement)
            }
        }
        // This is reached when either key material slot is null.
        throw GeneralSecurityException("Cannot build without key material")
    }

    /**
     * Serves the mode-12 channel. busy is read once for logging, and isProcessing reads the flag
     * again when it answers.
     */
    override fun onMethodCall(call: calls.MethodCall, result: channels.MethodResult) {
        val busyFlag = (second as app.dispatch.ChannelHandler).extra as AtomicBoolean
        val busy = busyFlag.get()
        val threadName = Thread.currentThread().name
        val method = call.method as String?
        val arguments = call.arguments
        Log.i("BstMethodCallHandler", "onMethodCall method=$method, args=$arguments, busy=$busy, thread=$threadName")
        when (method) {
            "startPhotoProcess" -> {
                // Every throwable in this block, including argument, file, validation and busy
                // errors, is mapped to a code, message and stage and sent through result.error.
                try {
                    val map = arguments as? Map<*, *>
                        ?: throw IllegalArgumentException("Method $method requires a map argument.")
                    val parsed = ArgsParser.parse(map)
                    // Only resultPath is resolved. The other paths pass to startDeliveryTask as
                    // parsed and are checked there.
                    val resolvedPath = (fourth as OutputPathResolver).resolve(parsed.resultPath)
                    val request = ImageResult(
                        parsed.imagePaths,
                        parsed.gesturePath,
                        resolvedPath,
                        parsed.width,
                        parsed.height,
                        parsed.quality,
                        parsed.backgroundImagePath,
                        parsed.electricKeyPath,
                    )
                    // The random id is returned to the caller once the task is queued, before
                    // processing finishes.
                    val taskId = UUID.randomUUID().toString()
                    Log.i(
                        "BstMethodCallHandler",
                        "startPhotoProcess taskId=$taskId args=${WebViewUtils.describeImageResult(request)}",
                    )
                    (third as BstPluginHelper).startDeliveryTask(taskId, request)
                    result.success(taskId)
                    Log.i("BstMethodCallHandler", "startPhotoProcess result.success taskId=$taskId")
                } catch (throwable: Throwable) {
                    val failure = app.result.ResultMapper.fromThrowable(throwable)
                    Log.e("BstMethodCallHandler", "startPhotoProcess failed failure=${failure.toDetails()}", throwable)
                    val code = failure.code
                    val stage = failure.stage
                    val message = failure.message
                    Log.w("BstMethodCallHandler", "replyFailure code=$code stage=$stage message=$message")
                    result.error(code, message, failure.toDetails())
                }
            }
            "prepareDemoAssets" -> {
                // This method always answers with an "unsupported" error and does no work.
                val failure = ErrorInfo(
                    "unsupported",
                    "prepareDemoAssets is no longer provided by the plugin. Bundle .bin/.jpg inputs in the host app or example and pass file paths into startPhotoProcess().",
                    "prepare",
                    null,
                )
                Log.w("BstMethodCallHandler", "prepareDemoAssets rejected failure=${failure.toDetails()}")
                result.error(
                    "unsupported",
                    "prepareDemoAssets is no longer provided by the plugin. Bundle .bin/.jpg inputs in the host app or example and pass file paths into startPhotoProcess().",
                    failure.toDetails(),
                )
                Log.w("BstMethodCallHandler", "prepareDemoAssets result.error code=unsupported")
            }
            "getExternalFilesDir" -> {
                // null means the directory is unavailable. It is reported as a successful null
                // result rather than an error.
                val externalFilesDir = (first as Context).getExternalFilesDir(null)
                if (externalFilesDir != null) {
                    Log.d("BstMethodCallHandler", "getExternalFilesDir -> ${externalFilesDir.absolutePath}")
                    result.success(externalFilesDir.absolutePath)
                } else {
                    Log.w("BstMethodCallHandler", "getExternalFilesDir -> null (external storage not available)")
                    result.success(null)
                }
            }
            "isProcessing" -> {
                val value = busyFlag.get()
                Log.d("BstMethodCallHandler", "isProcessing -> $value")
                result.success(value)
                Log.d("BstMethodCallHandler", "isProcessing result.success busy=$value")
            }
            else -> {
                Log.w("BstMethodCallHandler", "Unhandled method=$method")
                // Any other method name, including a null one, gets notImplemented.
                result.notImplemented()
            }
        }
    }

    @Throws(GeneralSecurityException::class)
    fun buildAesGcmParameters(): aead.AesGcmParameters {
        // Checks run in the order key size, IV size, variant, tag size, so when several slots are
        // missing the first one in that order is reported.
        val keySize = first as Int?
        if (keySize == null) throw GeneralSecurityException("Key size is not set")
        if ((second as Int?) == null) throw GeneralSecurityException("IV size is not set")
        if ((fourth as aead.AeadVariant?) == null) throw GeneralSecurityException("Variant is not set")
        if ((third as Int?) == null) throw GeneralSecurityException("Tag size is not set")
        return aead.AesGcmParameters(keySize, second as Int, third as Int, fourth as aead.AeadVariant)
    }

    @Throws(GeneralSecurityException::class)
    fun buildAesGcmSivParameters(): aead.AesGcmSivParameters {
        // Uses the same four slots as buildAesGcmParameters but checks the variant before the IV
        // size.
        val keySize = first as Int?
        if (keySize == null) throw GeneralSecurityException("Key size is not set")
        if ((fourth as aead.AeadVariant?) == null) throw GeneralSecurityException("Variant is not set")
        if ((second as Int?) == null) throw GeneralSecurityException("IV size is not set")
        if ((third as Int?) == null) throw GeneralSecurityException("Tag size is not set")
        return aead.AesGcmSivParameters(keySize, second as Int, third as Int, fourth as aead.AeadVariant)
    }

    /**
     * Returns null when there is no text. Otherwise it builds spans over the text from the
     * attributes, the URL and the locale.
     */
    fun getValueSpannable(): SpannableString? {
        if ((first as String?) == null) {
            return null
        }

        val spannable = SpannableString(first as String)
        @Suppress("UNCHECKED_CAST")
        val attributes = second as ArrayList<io.flutter.view.StringAttribute>?
        if (attributes != null) {
            for (attribute in attributes) {
                // Ordinal 0 marks the range as verbatim for text-to-speech, and ordinal 1 attaches
                // the attribute's locale. Other ordinals are ignored.
                when (enums.EnumUnboxing.ordinal(attribute.type)) {
                    0 -> spannable.setSpan(
                        TtsSpan.Builder<TtsSpan.Builder<*>>("android.type.verbatim").build(),
                        attribute.start,
                        attribute.end,
                        0,
                    )
                    1 -> {
                        val locale = Locale.forLanguageTag((attribute as io.flutter.view.LocaleStringAttribute).locale)
                        spannable.setSpan(LocaleSpan(locale), attribute.start, attribute.end, 0)
                    }
                }
            }
        }

        val url = fourth as String?
        if (url != null && !url.isEmpty()) {
            spannable.setSpan(URLSpan(fourth as String), 0, (first as String).length, 0)
        }

        val locale = third as String?
        if (locale != null && !locale.isEmpty()) {
            spannable.setSpan(LocaleSpan(Locale.forLanguageTag(third as String)), 0, (first as String).length, 0)
        }
        return spannable
    }

    /**
     * Checks that every slot is set, that the key is at least 16 bytes and the tag at least 10
     * bytes, and that the tag is no longer than the digest of the hash type.
     */
    @Throws(GeneralSecurityException::class)
    fun buildHmacParameters(): hmac.HmacParameters {
        val keySizeBytes = first as Int?
        if (keySizeBytes == null) throw GeneralSecurityException("key size is not set")
        if ((second as Int?) == null) throw GeneralSecurityException("tag size is not set")
        if ((third as hmac.HashType?) == null) throw GeneralSecurityException("hash type is not set")
        if ((fourth as hmac.HmacVariant?) == null) throw GeneralSecurityException("variant is not set")
        if (keySizeBytes < 16) {
            throw InvalidAlgorithmParameterException(
                String.format("Invalid key size in bytes %d; must be at least 16 bytes", first as Int?)
            )
        }
        val tagSizeBytes = second as Int
        val hashType = third as hmac.HashType?
        if (tagSizeBytes < 10) {
            throw GeneralSecurityException(
                String.format("Invalid tag size in bytes %d; must be at least 10 bytes", tagSizeBytes)
            )
        }
        // The tag limit is the digest size. For example, SHA256 accepts a 32-byte tag and rejects
        // 33 bytes, and SHA1 allows at most 20.
        when (hashType) {
            hmac.HashType.SHA1 -> {
                if (tagSizeBytes > 20) {
                    throw GeneralSecurityException(
                        String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSizeBytes)
                    )
                }
            }
            hmac.HashType.SHA224 -> {
                if (tagSizeBytes > 28) {
                    throw GeneralSecurityException(
                        String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSizeBytes)
                    )
                }
            }
            hmac.HashType.SHA256 -> {
                if (tagSizeBytes > 32) {
                    throw GeneralSecurityException(
                        String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSizeBytes)
                    )
                }
            }
            hmac.HashType.SHA384 -> {
                if (tagSizeBytes > 48) {
                    throw GeneralSecurityException(
                        String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSizeBytes)
                    )
                }
            }
            hmac.HashType.SHA512 -> {
                if (tagSizeBytes > 64) {
                    throw GeneralSecurityException(
                        String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSizeBytes)
                    )
                }
            }
            else -> throw GeneralSecurityException("unknown hash type; must be SHA256, SHA384 or SHA512")
        }
        // The slots are passed in the order key size, tag size, variant, hash type.
        return hmac.HmacParameters(first as Int, second as Int, fourth as hmac.HmacVariant, third as hmac.HashType)
    }

    suspend fun initialize() {
        val handlers = third as List<*>?
        val store = fourth as datastore.DataStoreCore
        // With a non-empty handler list, initialization runs through datastore.InitializationBlock.
        // Otherwise the store is initialized directly.
        val state: datastore.DataState = if (handlers != null && !handlers.isEmpty()) {
            store.storeLock().withLock(datastore.InitializationBlock(store, this, null)) as datastore.DataState
        } else {
            datastore.DataStoreCore.readState(store, false) as datastore.DataState
        }
        (fourth as datastore.DataStoreCore).cache.update(state)
    }

    @Throws(FileNotFoundException::class)
    fun ensureFileExists(path: String) {
        Log.d("BstPhotoProcessor", "photo ensureFileExists " + WebViewUtils.describeFile(path))
        if (!File(path).exists()) {
            throw FileNotFoundException("File not found: $path")
        }
    }

    /**
     * Returns the platform file name for the flutter library (libflutter.so on Android) inside the
     * app's private "lib" directory, which getDir creates if it is missing.
     */
    fun getLibraryFile(context: Context): File {
        val libraryName = System.mapLibraryName("flutter")
        return File(context.getDir("lib", 0), libraryName)
    }

    /**
     * Formats with Locale.US so numbers look the same in every device locale. The message is
     * formatted even when fourth is null, but it is only sent when fourth is set.
     */
    fun logDebug(message: String, vararg params: Any?) {
        val formatted = String.format(Locale.US, message, *params)
        if ((fourth as loader.LoaderLogger?) != null) {
            FlutterJNI.logLoaderMessage(formatted)
        }
    }

    @Throws(GeneralSecurityException::class)
    fun registerParser(parser: serialization.ParametersParser) {
        val key = serialization.ParserIndex(serialization.ProtoParametersSerialization::class.java, parser.objectIdentifier)
        @Suppress("UNCHECKED_CAST")
        val parserMap = second as HashMap<Any?, Any?>
        if (parserMap.containsKey(key)) {
            val existing = parserMap[key] as serialization.ParametersParser
            // Equality is checked in both directions, so an equals that holds only one way still
            // counts as a conflict.
            if (existing != parser || parser != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal parser for already existing object of type: $key"
                )
            }
            return
        }
        parserMap[key] = parser
    }

    @Throws(GeneralSecurityException::class)
    fun registerSerializer(serializer: serialization.ParametersSerializer) {
        val key = serialization.SerializerIndex(serializer.objectClass, serialization.ProtoParametersSerialization::class.java)
        @Suppress("UNCHECKED_CAST")
        val serializerMap = first as HashMap<Any?, Any?>
        if (serializerMap.containsKey(key)) {
            val existing = serializerMap[key] as serialization.ParametersSerializer
            if (existing != serializer || serializer != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal serializer for already existing object of type: $key"
                )
            }
            return
        }
        serializerMap[key] = serializer
    }

    @Throws(GeneralSecurityException::class)
    fun registerLegacyParser(parser: serialization.KeyParser) {
        val key = serialization.ParserIndex(serialization.ProtoKeySerialization::class.java, parser.objectIdentifier)
        @Suppress("UNCHECKED_CAST")
        val legacyParserMap = fourth as HashMap<Any?, Any?>
        if (legacyParserMap.containsKey(key)) {
            val existing = legacyParserMap[key] as serialization.KeyParser
            if (existing != parser || parser != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal parser for already existing object of type: $key"
                )
            }
            return
        }
        legacyParserMap[key] = parser
    }

    @Throws(GeneralSecurityException::class)
    fun registerLegacySerializer(serializer: serialization.KeySerializer) {
        val key = serialization.SerializerIndex(serializer.objectClass, serialization.ProtoKeySerialization::class.java)
        @Suppress("UNCHECKED_CAST")
        val legacySerializerMap = third as HashMap<Any?, Any?>
        if (legacySerializerMap.containsKey(key)) {
            val existing = legacySerializerMap[key] as serialization.KeySerializer
            if (existing != serializer || serializer != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal serializer for already existing object of type: $key"
                )
            }
            return
        }
        legacySerializerMap[key] = serializer
    }

    // Runs initialize() once under the mutex and then completes the deferred.
    suspend fun runIfNeeded() {
        // This fast path skips the mutex once initialization has completed.
        if ((second as kotlinx.coroutines.CompletableDeferred<*>).isCompleted) {
            return
        }
        val mutex = first as kotlinx.coroutines.sync.Mutex
        mutex.lock()
        try {
            // The check is repeated under the lock because another coroutine may have finished
            // initialization while this one waited. If initialize throws, the deferred stays
            // incomplete and the lock is released, so a later call tries again.
            if ((second as kotlinx.coroutines.CompletableDeferred<*>).isCompleted) {
                return
            }
            initialize()
            (second as kotlinx.coroutines.CompletableDeferred<Unit>).complete(Unit)
        } finally {
            mutex.unlock()
        }
    }

    /**
     * Encodes with the codec in third and sends on the channel name in second. A reply handler is
     * attached only when resultCallback is non-null.
     */
    fun writeValue(value: Any?, resultCallback: messaging.BasicReply<*>?) {
        @Suppress("UNCHECKED_CAST")
        val buffer = (third as messaging.MessageCodec<Any?>).encodeMessage(value)
        val callback = if (resultCallback == null) null else messaging.IncomingReplyHandler(this, resultCallback, 0)
        (first as messaging.BinaryMessenger).send(second as String, buffer, callback)
    }

    /**
     * Sets the IV size in second to 12 bytes.
     */
    fun useDefaultIvSize() {
        second = 12
    }

    /**
     * Only 12 and 16 bytes are accepted. For example, 8 throws and leaves second unchanged.
     */
    @Throws(GeneralSecurityException::class)
    fun setIvSize(ivSize: Int) {
        if (ivSize != 12 && ivSize != 16) {
            throw GeneralSecurityException(
                String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", ivSize)
            )
        }
        second = ivSize
    }

    /**
     * Accepts AES key sizes of 16, 24 or 32 bytes into first and rejects any other value before
     * storing it.
     */
    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySize(keySize: Int) {
        when (mode) {
            5 -> {
                if (keySize != 16 && keySize != 24 && keySize != 32) {
                    throw InvalidAlgorithmParameterException(
                        String.format(
                            "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                            keySize
                        )
                    )
                }
                first = keySize
            }
            else -> {
                if (keySize != 16 && keySize != 24 && keySize != 32) {
                    throw InvalidAlgorithmParameterException(
                        String.format(
                            "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                            keySize
                        )
                    )
                }
                first = keySize
            }
        }
    }

    /**
     * A null handler is passed through as null. A non-null handler is wrapped with this channel.
     * The task queue, when set, selects the overload that takes it.
     */
    fun fetchValue(handler: messaging.BasicMessageHandler<*>?) {
        val channel = second as String
        val messenger = first as messaging.BinaryMessenger
        val taskQueue = fourth as messaging.TaskQueue?
        if (taskQueue != null) {
            messenger.setMessageHandler(channel, if (handler != null) messaging.IncomingMessageHandler(this, handler, 24) else null, taskQueue)
            return
        }
        messenger.setMessageHandler(channel, if (handler != null) messaging.IncomingMessageHandler(this, handler, 24) else null)
    }

    /**
     * Sets the tag size in third to 16 bytes.
     */
    fun useDefaultTagSize() {
        when (mode) {
            5 -> third = 16
            else -> third = 16
        }
    }
}
