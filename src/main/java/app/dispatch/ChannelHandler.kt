/*
 * Bundles several unrelated roles into one class: a permission-channel handler, a location
 * notification builder, a router between two platform-view controllers, an AES-CMAC PRF, a
 * biometric callback adapter, flow operators, image tint loading, a font result relay, a task
 * event reporter and a primitive registry. Each constructor records a kind code and puts the
 * objects its role needs into the untyped slots target and extra. The role's methods later cast
 * those slots back. A method called on an instance built by a different constructor therefore
 * fails at its first cast or reads the wrong object. Some paths nest instances, holding another
 * ChannelHandler in a slot and delegating to it.
 */
package app.dispatch

import android.app.Notification
import android.app.PendingIntent
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.Rect
import android.hardware.biometrics.BiometricPrompt
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import apis.Api33Helper
import app.webview.WebViewUtils
import biometric.BiometricCallback
import biometric.SecureStorage
import callbacks.FailureNotifier
import calls.MethodCall
import channels.InputMethodChannel
import channels.MethodResult
import channels.PlatformViewHandler
import channels.ReplyHandler
import channels.ResizeRequest
import channels.TouchEvent
import channels.ViewCreationRequest
import collectors.StatefulCollector
import collectors.WhileCollector
import com.caltevan.ProgressListener
import compat.ActivityHelper
import core.FipsPolicy
import keystore.KeyStoreWrapper
import model.TaskInfo
import model.TaskStage
import model.ErrorInfo
import executors.HandlerExecutor
import flows.Sink
import flows.Source
import flows.StateSource
import fontresult.FontResult
import geo.NotificationOptions
import handlers.MethodCallHandler
import io.flutter.plugin.platform.PlatformViewsAccessibilityDelegate
import io.flutter.plugin.platform.PlatformViewsController2
import io.flutter.plugin.platform.PlatformViewsController
import io.flutter.view.AccessibilityBridge
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.Provider
import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.coroutineContext
import loader.LoaderCallback
import loader.LoaderSource
import com.google.crypto.tink.subtle.PrfAesCmac
import notifications.NotificationBuilder
import notifications.NotificationManagerHelper
import notifications.NotifyTask
import notifications.SideChannel
import permissionhandler.PermissionManager
import support.DebugLogger
import permissionhandler.ServiceHelper
import permissions.PermissionUtils
import com.google.crypto.tink.prf.Prf
import registry.ConstructorEntry
import registry.ConstructorKey
import registry.RegistryState
import registry.WrapperEntry
import res.Styleables
import resources.DrawableLoader
import runnables.TaskRunnable
import runtime.ValueRef
import safety.AbortCollection
import safety.CheckedSink
import styles.StyledValues
import bst.plugin.BstPluginHelper
import tasks.StartAction
import tasks.ValueFilter
import tasks.ValueTransform
import tinting.TintState
import widgets.DrawableHelper
import widgets.DrawableManager
import widgets.FontCallback

// Several handlers share this class; [kind] selects which one an instance is.
class ChannelHandler : LoaderCallback, Prf, PlatformViewsAccessibilityDelegate, PlatformViewHandler, MethodCallHandler, BiometricCallback, ProgressListener, Source {
    /**
     * Role code set by the constructor. compute and collect switch on it, while the other methods
     * assume the matching constructor was used.
     */
    @JvmField
    val kind: Int
    /**
     * First untyped slot, holding the role's primary collaborator, such as a Context, controller,
     * ImageView, key spec, map, editor or upstream. Methods cast it back to that type.
     */
    @JvmField
    var target: Any? = null
    /**
     * Second untyped slot, holding the role's companion object, such as the notification builder,
     * provider, flag or second map. It stays null for the ImageView and (kind, flag) constructors
     * until it is assigned from outside.
     */
    @JvmField
    var extra: Any? = null

    /**
     * Stores only the kind. The flag is not read, and both slots stay null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Generic form in which the caller supplies both slot values directly. The third argument
     * becomes the kind, so any role can be built this way.
     */
    constructor(rawArguments: Any?, result: Any?, dispatchType: Int) {
        kind = dispatchType
        target = rawArguments
        extra = result
    }

    /**
     * Task coordinator role, kind 16. target holds the event emitter used by reportSuccess and
     * reportFailure, and extra holds a flag that starts false and that both methods reset. The
     * logger argument is not stored.
     */
    constructor(emitter: KeyStoreWrapper, registration: DebugLogger?) {
        kind = 16
        target = emitter
        extra = AtomicBoolean(false)
    }

    /**
     * Kind 14. target is the preferences file scoped by tag, and extra is the shared untagged
     * configuration file; both are private to the app.
     */
    constructor(context: Context, tag: String) {
        kind = 14
        val prefs1 = context.getSharedPreferences("FlutterSecureStorageConfiguration:$tag", Context.MODE_PRIVATE)
        val prefs2 = context.getSharedPreferences("FlutterSecureStorageConfiguration", Context.MODE_PRIVATE)
        target = prefs1
        extra = prefs2
    }

    /**
     * Permission channel role, kind 12, used by onMethodCall. target is the Context for service
     * checks and settings, and extra is the permission manager. The logger and service helper are
     * not kept.
     */
    constructor(context: Context, registration: DebugLogger?, sharedPreferences1: PermissionManager, serviceHelper: ServiceHelper?) {
        kind = 12
        target = context
        extra = sharedPreferences1
    }

    /**
     * Kind 3 gets two empty hash maps, the layout that registerConstructor and registerWrapper
     * cast to. Any other kind gets a lock and an insertion-ordered map.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            3 -> {
                target = HashMap<Any?, Any?>()
                extra = HashMap<Any?, Any?>()
            }
            else -> {
                target = ReentrantLock()
                extra = LinkedHashMap<Any?, Any?>()
            }
        }
    }

    /**
     * Location notification role, kind 10, with one builder on a fixed channel id that every later
     * configureNotification call reuses.
     */
    constructor(context: Context, options: NotificationOptions) {
        kind = 10
        target = context
        val helper = NotificationBuilder(context, "geolocator_channel_01")
        helper.priority = 1
        extra = helper
        // Called only after target and extra are set, because configureNotification casts both.
        // Passing false fills the builder without posting anything.
        configureNotification(options, false)
    }

    /**
     * Kind 6 keeps the input method manager in target and the view in extra. It registers itself
     * as the channel's handler so that input method calls reach this instance.
     */
    constructor(view: View, imm: InputMethodManager, inputConnection: InputMethodChannel) {
        kind = 6
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Api33Helper.prepareView(view)
        }
        extra = view
        target = imm
        inputConnection.handler = this
    }

    /**
     * Kind 2 pairs the loader source with a fresh kind 0 handler. Through the single-int
     * constructor, that handler owns a ReentrantLock and a LinkedHashMap.
     */
    constructor(source: LoaderSource) {
        kind = 2
        val helper = ChannelHandler(0)
        target = source
        extra = helper
    }

    /**
     * Kind 8 image tint role. extra holds the tint state and stays null until it is set; while it
     * is null, applyImageTint does nothing.
     */
    constructor(imageView: ImageView) {
        kind = 8
        target = imageView
    }

    /**
     * Copies the state's maps, so registrations through this instance never change the
     * RegistryState it was built from.
     */
    constructor(state: RegistryState) {
        kind = 3
        target = HashMap(state.constructors)
        extra = HashMap(state.wrappers)
    }

    /**
     * AES-CMAC PRF role, kind 4. The raw key becomes an AES key spec in target, and the provider
     * goes to extra for the Mac lookup in compute. If the FIPS compatibility check fails,
     * construction throws before anything is stored.
     */
    @Throws(GeneralSecurityException::class)
    constructor(keyBytes: ByteArray, provider: Provider?) {
        kind = 4
        if (!FipsPolicy.isCompatible(1)) {
            throw GeneralSecurityException("Cannot use AES-CMAC in FIPS-mode, as BoringCrypto module is not available")
        }
        target = SecretKeySpec(keyBytes, "AES")
        extra = provider
    }

    /**
     * Kind 1 stores a preferences Editor rather than the preferences themselves, taken from the
     * named file, or from the default file when prefFileName is null. The application context is
     * used, so no Activity context is retained.
     */
    constructor(context: Context, keysetName: String?, prefFileName: String?) {
        kind = 1
        if (keysetName == null) {
            throw IllegalArgumentException("keysetName cannot be null")
        }
        extra = keysetName
        val applicationContext = context.applicationContext
        target = if (prefFileName == null)
            PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
        else
            applicationContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit()
    }

    /**
     * Biometric role, kind 13. extra is the storage whose cipher is replaced after authentication,
     * and target is the callback that receives the outcome.
     */
    constructor(storage: SecureStorage, callback: BiometricCallback) {
        kind = 13
        extra = storage
        target = callback
    }

    /**
     * Fills the shared builder from options. When notify is true, it posts the notification under
     * the fixed id 75415, so each later call replaces the earlier notification instead of adding a
     * new one.
     */
    fun configureNotification(options: NotificationOptions, notify: Boolean) {
        val context = target as Context

        // ---- icon resolve ----
        val iconResource = options.iconResource
        // The icon resource's target is read as the resource name, and its extra as the resource
        // type.
        val iconName = iconResource.target as String?
        val iconType = iconResource.extra as String?
        var iconResourceId = context.resources.getIdentifier(iconName, iconType, context.packageName)

        // getIdentifier returns 0 when no such resource exists, so a missing or misnamed icon
        // falls back to the app's mipmap ic_launcher. If that is missing too, the icon stays 0.
        if (iconResourceId == 0) {
            val fallbackContext = target as Context
            iconResourceId = fallbackContext.resources.getIdentifier(
                "ic_launcher",
                "mipmap",
                fallbackContext.packageName
            )
        }

        // ---- builder ----
        val builder = extra as NotificationBuilder
        builder.contentTitle = NotificationBuilder.limitLength(options.title)
        builder.notification.icon = iconResourceId
        builder.contentText = NotificationBuilder.limitLength(options.text)

        // ---- click action ----
        val startActivityIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // When the package has no launch intent, clickAction is null and tapping the notification
        // opens nothing.
        val clickAction = startActivityIntent?.let {
            it.setPackage(null)
            it.flags = 0x10200000
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
            // updates its contents. FLAG_IMMUTABLE prevents the receiver from altering it.
            PendingIntent.getActivity(
                context,
                0,
                it,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        builder.contentIntent = clickAction

        // ---- ongoing ----
        val notification = builder.notification
        // Both branches are needed because the builder is reused: a call with ongoing false must
        // clear a flag that an earlier call set.
        if (options.ongoing) {
            notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT
        } else {
            notification.flags = notification.flags and Notification.FLAG_ONGOING_EVENT.inv()
        }

        extra = builder

        // A null color leaves any color set by an earlier call on the reused builder.
        val color = options.color
        if (color != null) {
            builder.color = color
            extra = builder
        }

        // ---- show logic ----
        if (notify) {
            val notifyContext = target as Context
            val notificationManager = NotificationManagerHelper(notifyContext)
            val built = (extra as NotificationBuilder).build()
            val extras = built.extras

            // When the built notification's extras request the side channel, it is delivered as a
            // message to the side channel's handler. The directly posted notification with the
            // same id is then cancelled rather than updated.
            if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                val task = NotifyTask(notifyContext.packageName, 75415, built)

                synchronized(NotificationManagerHelper.lock) {
                    // The side channel is created lazily, at most once, under the shared lock, so
                    // concurrent callers cannot create two.
                    if (NotificationManagerHelper.sideChannel == null) {
                        NotificationManagerHelper.sideChannel = SideChannel(notifyContext.applicationContext)
                    }
                    NotificationManagerHelper.sideChannel!!.handler.obtainMessage(0, task).sendToTarget()
                }

                notificationManager.manager.cancel(null, 75415)
                return
            }
            notificationManager.manager.notify(null, 75415, built)
        }
    }

    /**
     * Builds the storage cipher from the authenticated CryptoObject's cipher. A null result throws
     * inside the try, so every failure in this step reaches the callback's onError, and onSuccess
     * is not called.
     */
    override fun onSuccess(result: BiometricPrompt.AuthenticationResult?) {
        val callback = target as BiometricCallback
        try {
            val storage = extra as SecureStorage
            storage.storageCipher = storage.cipherFactory.create(storage.settings, result!!.cryptoObject.cipher)
            Log.d(
                "FlutterSecureStorage",
                "Biometric authentication succeeded"
            )
        } catch (e: Exception) {
            Log.e(
                "FlutterSecureStorage",
                "Failed to initialize storage cipher after authentication",
                e
            )
            callback.onError(e)
            return
        }
        // Success is reported only after storageCipher has been replaced.
        callback.onSuccess(null)
    }

    /**
     * Forwards the error unchanged and leaves the storage untouched.
     */
    override fun onError(error: Exception) {
        (target as BiometricCallback).onError(error)
    }

    /**
     * Platform view calls use one routing rule: when extra's getPlatformViewById(viewId) is non-null, extra handles
     * the call; otherwise target's channelHandler does.
     */
    override fun dispose(viewId: Int) {
        val controller2 = extra as PlatformViewsController2
        if (controller2.getPlatformViewById(viewId) != null) {
            controller2.channelHandler.dispose(viewId)
            return
        }
        (target as PlatformViewsController).channelHandler.dispose(viewId)
    }

    override fun onTouch(data: TouchEvent) {
        val controller2 = extra as PlatformViewsController2
        if (controller2.getPlatformViewById(data.viewId) != null) {
            controller2.channelHandler.onTouch(data)
            return
        }
        (target as PlatformViewsController).channelHandler.onTouch(data)
    }

    /**
     * Texture-layer creation always goes to target's handler, whatever the id, without consulting
     * extra.
     */
    override fun createForTextureLayer(request: ViewCreationRequest): Long {
        return (target as PlatformViewsController).channelHandler.createForTextureLayer(request)
    }

    /**
     * Detaches from both controllers, target first.
     */
    override fun detachAccessibilityBridge() {
        (target as PlatformViewsController).detachAccessibilityBridge()
        (extra as PlatformViewsController2).detachAccessibilityBridge()
    }

    /**
     * Dispatches permission-channel calls by method name. Most branches answer the callback once
     * in this method, but requestPermissions may leave its answer to the callback stored in the
     * permission manager.
     */
    override fun onMethodCall(call: MethodCall, callback: MethodResult) {
        val method = call.method as String
        // Nullable cast: a null target is allowed here, and only the branches that need a Context
        // report it as an error.
        val context = target as Context?
        val permissionManager = extra as PermissionManager
        val arguments = call.arguments
        when (method) {
          "checkServiceStatus" -> {
              // parseInt runs before the null check, so a non-numeric argument throws
              // NumberFormatException even when the context is missing.
              val serviceInt = Integer.parseInt(arguments.toString())
              if (context == null) {
                  Log.d("permissions_handler", "Context cannot be null.")
                  callback.error(
                      "PermissionHandler.ServiceManager",
                      "Android context cannot be null.",
                      null
                  )
                  return
              }
              // Codes 3, 4 and 5 skip this block and reach the location check at the end. Every
              // other code is answered inside the block with 1, 0 or 2.
              if (serviceInt != 3 && serviceInt != 4 && serviceInt != 5) {
                  if (serviceInt == 21) {
                      // For 21, the reply is 1 when the Bluetooth adapter is enabled and 0
                      // otherwise.
                      val bluetoothAdapter = (context.getSystemService("bluetooth") as BluetoothManager).adapter
                      callback.success(if (bluetoothAdapter.isEnabled) 1 else 0)
                      return
                  }
                  // For 8, the reply is 2 when the device lacks the telephony feature, has no
                  // manager or phoneType 0, or has no activity for a CALL intent to a fixed
                  // number. Otherwise it is 1 when simState is 5 and 0 for any other state.
                  if (serviceInt == 8) {
                      val packageManager = context.packageManager
                      if (!packageManager.hasSystemFeature("android.hardware.telephony")) {
                          callback.success(2)
                          return
                      }
                      val telephonyManager = context.getSystemService("phone") as TelephonyManager?
                      if (telephonyManager != null && telephonyManager.phoneType != 0) {
                          val emergencyCallIntent = Intent("android.intent.action.CALL")
                          emergencyCallIntent.data = Uri.parse("tel:123123")
                          val activities = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                              packageManager.queryIntentActivities(emergencyCallIntent, Api33Helper.defaultResolveFlags())
                          else
                              packageManager.queryIntentActivities(emergencyCallIntent, 0)
                          if (activities.isEmpty()) {
                              callback.success(2)
                              return
                          }
                          if (telephonyManager.simState != 5) {
                              callback.success(0)
                              return
                          }
                          callback.success(1)
                          return
                      }
                      callback.success(2)
                      return
                  }
                  // Code 16 always reports 1, and any unlisted code reports 2; for example, 9
                  // gives 2.
                  if (serviceInt == 16) {
                      callback.success(1)
                      return
                  }
                  callback.success(2)
                  return
              }
              // A missing LocationManager counts as disabled, so the reply is 0 rather than an
              // error.
              val locationManager = context.getSystemService(LocationManager::class.java)
              callback.success(if (locationManager == null) 0 else if (locationManager.isLocationEnabled) 1 else 0)
          }
          "shouldShowRequestPermissionRationale" -> {
              // The rationale check needs the manager's current Activity, not target's Context.
              val intValue = Integer.parseInt(arguments.toString())
              val activity = permissionManager.activity
              if (activity == null) {
                  Log.d("permissions_handler", "Unable to detect current Activity.")
                  callback.error(
                      "PermissionHandler.PermissionManager",
                      "Unable to detect current Android Activity.",
                      null
                  )
                  return
              }
              // Null means the code maps to no Android permission, and empty means none is
              // declared in the manifest. Both answer false.
              val permissionGroups = PermissionUtils.manifestNames(activity, intValue)
              if (permissionGroups == null) {
                  Log.d("permissions_handler", "No android specific permissions needed for: $intValue")
                  callback.success(false)
                  return
              }
              if (permissionGroups.isEmpty()) {
                  Log.d("permissions_handler", "No permissions found in manifest for: $intValue no need to show request rationale")
                  callback.success(false)
                  return
              }
              // Only the first manifest name decides the answer, so a group [A, B] reports the
              // rationale flag for A alone.
              callback.success(ActivityHelper.shouldShowRationale(permissionManager.activity, permissionGroups[0] as String))
          }
          "checkPermissionStatus" -> {
              // Replies with the manager's status code as returned.
              callback.success(permissionManager.checkStatus(Integer.parseInt(arguments.toString())))
          }
          "openAppSettings" -> {
              if (context == null) {
                  Log.d("permissions_handler", "Context cannot be null.")
                  callback.error("PermissionHandler.AppSettingsManager", "Android context cannot be null.", null)
                  return
              }
              // Any failure to start the settings screen becomes success(false) rather than an
              // error, so callers only ever see a boolean.
              try {
                  val appDetailsIntent = Intent()
                  appDetailsIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                  appDetailsIntent.addCategory("android.intent.category.DEFAULT")
                  appDetailsIntent.data = Uri.parse("package:" + context.packageName)
                  // NEW_TASK is needed to start an Activity from a non-Activity Context. The other
                  // two flags keep the settings screen out of history and recents.
                  appDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                  appDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                  appDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                  context.startActivity(appDetailsIntent)
                  callback.success(true)
              } catch (e: Exception) {
                  callback.success(false)
              }
          }
          "requestPermissions" -> {
              // The list is cast unchecked and dereferenced with !! in the loop, so a null
              // arguments value throws NullPointerException after the state reset below.
              @Suppress("UNCHECKED_CAST")
              val requested = arguments as List<Int>?
              val resultsCallback = ReplyHandler(callback, 5)
              // A pendingCount above zero marks an unfinished request. A new request is refused
              // rather than merged with it.
              if (permissionManager.pendingCount > 0) {
                  callback.error("PermissionHandler.PermissionManager", "A request for permissions is already running, please wait for it to finish before doing another request (note that you can request multiple permissions at the same time).", null)
                  return
              }
              if (permissionManager.activity == null) {
                  Log.d("permissions_handler", "Unable to detect current Activity.")
                  callback.error("PermissionHandler.PermissionManager", "Unable to detect current Android Activity.", null)
                  return
              }
              // Resetting callback, results and count here starts a new request. The early returns
              // above leave the previous request's state untouched.
              permissionManager.callback = resultsCallback
              permissionManager.results = HashMap()
              permissionManager.pendingCount = 0
              val permissionNames = ArrayList<Any?>()
              for (permission in requested!!) {
                  // Status 1 is recorded without asking again. containsKey keeps the first result
                  // when a code appears twice.
                  if (permissionManager.checkStatus(permission) == 1) {
                      if (!permissionManager.results.containsKey(permission)) {
                          permissionManager.results.put(permission, 1)
                      }
                      continue
                  }
                  val manifestNames = PermissionUtils.manifestNames(permissionManager.activity, permission)
                  if (manifestNames != null && !manifestNames.isEmpty()) {
                      val sdkInt = Build.VERSION.SDK_INT
                      // These codes open a settings screen with their own request code instead of
                      // joining the runtime dialog, and this method does not raise pendingCount
                      // for them. 22 and 34 take this path only on API 30 and 31 or later
                      // respectively; on older versions they fall through to the generic runtime
                      // branch.
                      if (permission == 16) {
                          permissionManager.launchSettings("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", 209)
                      } else if (sdkInt >= 30 && permission == 22) {
                          permissionManager.launchSettings("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", 210)
                      } else if (permission == 23) {
                          permissionManager.launchSettings("android.settings.action.MANAGE_OVERLAY_PERMISSION", 211)
                      } else if (permission == 24) {
                          permissionManager.launchSettings("android.settings.MANAGE_UNKNOWN_APP_SOURCES", 212)
                      } else if (permission == 27) {
                          permissionManager.launchSettings("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS", 213)
                      } else if (sdkInt >= 31 && permission == 34) {
                          permissionManager.launchSettings("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", 214)
                      } else if (permission != 37 && permission != 0) {
                          permissionNames.addAll(manifestNames)
                          permissionManager.pendingCount = manifestNames.size + permissionManager.pendingCount
                      } else if (permissionManager.calendarDeclared()) {
                          permissionNames.add("android.permission.WRITE_CALENDAR")
                          permissionNames.add("android.permission.READ_CALENDAR")
                          permissionManager.pendingCount = permissionManager.pendingCount + 2
                      } else {
                          permissionManager.results.put(permission, 0)
                      }
                  } else if (!permissionManager.results.containsKey(permission)) {
                      permissionManager.results.put(permission, 0)
                      if (permission == 22 && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                          permissionManager.results.put(permission, 2)
                      } else {
                          permissionManager.results.put(permission, 0)
                      }
                  }
              }
              // One system dialog covers all collected names, using request code 24.
              if (permissionNames.size > 0) {
                  val array = permissionNames.toArray(arrayOfNulls<String>(0))
                  ActivityHelper.requestPermissions(permissionManager.activity, array, 24)
              }
              // Replies immediately when nothing is pending, for example when every code was
              // already granted: [a, b] both at status 1 gives {a:1, b:1} now. Otherwise this
              // method sends no reply.
              val requestResultsCallback = permissionManager.callback
              if (requestResultsCallback != null && permissionManager.pendingCount == 0) {
                  val results = permissionManager.results
                  requestResultsCallback.result.success(results)
              }
          }
          else -> callback.notImplemented()
        }
    }

    /**
     * Sets the flag on the controller that owns target's channel handler, not on target itself.
     */
    override fun synchronizeToNativeViewHierarchy(status: Boolean) {
        ((target as PlatformViewsController).channelHandler.owner as PlatformViewsController).synchronizeToNativeViewHierarchy = status
    }

    /**
     * Both controllers' event delegates receive the same bridge, target first.
     */
    override fun attachAccessibilityBridge(bridge: AccessibilityBridge) {
        (target as PlatformViewsController).accessibilityEventsDelegate.accessibilityBridge = bridge
        (extra as PlatformViewsController2).accessibilityEventsDelegate.accessibilityBridge = bridge
    }

    /**
     * Unlike dispose, a call for a view known to extra is dropped, so only target's views ever
     * receive offsets.
     */
    override fun offset(viewId: Int, top: Double, left: Double) {
        if ((extra as PlatformViewsController2).getPlatformViewById(viewId) != null) {
            return
        }
        (target as PlatformViewsController).channelHandler.offset(viewId, top, left)
    }

    override fun setDirection(viewId: Int, direction: Int) {
        val controller2 = extra as PlatformViewsController2
        if (controller2.getPlatformViewById(viewId) != null) {
            controller2.channelHandler.setDirection(viewId, direction)
            return
        }
        (target as PlatformViewsController).channelHandler.setDirection(viewId, direction)
    }

    override fun createForPlatformViewLayer(request: ViewCreationRequest) {
        (target as PlatformViewsController).channelHandler.createForPlatformViewLayer(request)
    }

    /**
     * Views held by extra always report false; only target is asked about virtual display use.
     */
    override fun usesVirtualDisplay(viewId: Int): Boolean {
        val controller2 = extra as PlatformViewsController2
        if (controller2.getPlatformViewById(viewId) != null) {
            return false
        }
        return (target as PlatformViewsController).usesVirtualDisplay(viewId)
    }

    /**
     * As with offset, a resize for a view known to extra returns without calling onComplete. Only
     * target's views are resized.
     */
    override fun resize(request: ResizeRequest, onComplete: ReplyHandler) {
        if ((extra as PlatformViewsController2).getPlatformViewById(request.viewId) != null) {
            return
        }
        (target as PlatformViewsController).channelHandler.resize(request, onComplete)
    }

    override fun clearFocus(viewId: Int) {
        val controller2 = extra as PlatformViewsController2
        if (controller2.getPlatformViewById(viewId) != null) {
            controller2.channelHandler.clearFocus(viewId)
            return
        }
        (target as PlatformViewsController).channelHandler.clearFocus(viewId)
    }

    /**
     * Only logs the outcome. The taskId comes from extra and may be null.
     */
    override fun onFinished(success: Boolean) {
        val taskId = extra as String?
        Log.d("BstPhotoProcessor", "photo onFinished callback taskId=$taskId success=$success")
    }

    /**
     * The coordinator's target must be a KeyStoreWrapper, as in the kind 16 instance.
     */
    override fun onProgress(prog: Float) {
        val photoJob = target as BstPluginHelper
        val taskId = extra as String?
        Log.d("BstPhotoProcessor", "photo progress taskId=$taskId progress=$prog")
        // The coordinator is the helper's second element, cast back to a handler so that its
        // emitter can be reached.
        val coordinator = photoJob.second as ChannelHandler
        val progress = prog.toDouble()
        Log.d("BstTaskCoordinator", "emitProgress taskId=$taskId stage=photo progress=$progress")
        // Progress events carry stage photo and the fraction widened to Double unchanged; for
        // example, 0.5f becomes 0.5.
        val event = TaskInfo(taskId, TaskStage.progress, "photo", progress)
        (coordinator.target as KeyStoreWrapper).emitEvent(event)
    }

    @Throws(GeneralSecurityException::class)
    override fun compute(input: ByteArray, outputLength: Int): ByteArray {
        // Kind 4 computes AES-CMAC directly. Every other kind routes by input length to two
        // delegates.
        return when (kind) {
            4 -> {
                // An AES-CMAC tag is 16 bytes, so longer requests cannot be met and are refused
                // before any MAC work.
                if (outputLength > 16) {
                    throw InvalidAlgorithmParameterException("outputLength must not be larger than 16")
                }
                // A new Mac is obtained and initialised on each call, so calls share no MAC state.
                val mac = Mac.getInstance("AESCMAC", extra as Provider?)
                mac.init(target as SecretKeySpec?)
                val tag = mac.doFinal(input)
                // Shorter outputs keep the tag's leading bytes: outputLength 8 returns the first 8
                // bytes, while 16 returns the tag itself.
                if (outputLength != tag.size) {
                    Arrays.copyOf(tag, outputLength)
                } else {
                    tag
                }
            }
            else -> {
                // Inputs of up to 64 bytes go to target's PrfAesCmac and longer ones to extra,
                // so 64 bytes stays on target and 65 moves to extra.
                if (input.size <= 64) {
                    (target as PrfAesCmac).compute(input, outputLength)
                } else {
                    (extra as ChannelHandler).compute(input, outputLength)
                }
            }
        }
    }

    /**
     * Checks extra first, so an id known to both controllers resolves to extra's view. The result
     * is null only when neither controller has the view.
     */
    override fun getPlatformViewById(viewId: Int): View? {
        val controller2 = extra as PlatformViewsController2
        if (controller2.getPlatformViewById(viewId) != null) {
            return controller2.getPlatformViewById(viewId)
        }
        return (target as PlatformViewsController).getPlatformViewById(viewId)
    }

    /**
     * Tints the current drawable with the stored tint state, using the view's drawable state.
     * Nothing happens when the view has no drawable or no tint was set.
     */
    fun applyImageTint() {
        val imageView = target as ImageView
        val drawable = imageView.drawable
        if (drawable != null) {
            val emptyRect: Rect = DrawableHelper.emptyRect
        }
        if (drawable != null) {
            val tint = extra as TintState?
            if (tint != null) {
                DrawableManager.tintDrawable(drawable, tint, imageView.drawableState)
            }
        }
    }

    /**
     * Acts as a flow operator chosen by kind. 20 runs a start action and then forwards a state
     * source, 21 wraps the collector with per-collection state, and any other kind passes upstream
     * values through a filtering collector, ending quietly on that collector's own abort.
     */
    override suspend fun collect(collector: Sink) {
        when (kind) {
            20 -> {
                // Runs the start action through a checked sink, then hands the collector upstream.
                val checkedSink = CheckedSink(collector, coroutineContext)
                // release runs even if the start action throws. The state source is collected only
                // after the action returns normally.
                try {
                    (target as StartAction).invoke(checkedSink)
                } finally {
                    checkedSink.release()
                }
                (extra as StateSource).collect(collector)
            }
            21 -> {
                // A new ValueRef on each collect call keeps state from leaking between collectors
                // of the same flow.
                val state = ValueRef()
                val transform = extra as ValueTransform
                val stateful = StatefulCollector(state, collector, transform)
                (target as ChannelHandler).collect(stateful)
            }
            else -> {
                val upstream = target as ChannelHandler
                val filter = extra as ValueFilter
                val whileCollector = WhileCollector(filter, collector)
                try {
                    upstream.collect(whileCollector)
                } catch (e: AbortCollection) {
                    // Only swallow the abort raised by this collector.
                    if (e.owner !== whileCollector) {
                        throw e
                    }
                }
            }
        }
    }

    /**
     * Clears the flag before emitting, so listeners reacting to the failure event already see it
     * false. The event's stage comes from the failure itself.
     */
    fun reportFailure(taskId: String?, failure: ErrorInfo) {
        Log.e("BstTaskCoordinator", "finishFailure taskId=$taskId failure=${failure.describe()}", null)
        (extra as AtomicBoolean).set(false)
        val event = TaskInfo(taskId, TaskStage.failed, failure.stage, error = failure)
        (target as KeyStoreWrapper).emitEvent(event)
    }

    /**
     * Same order as reportFailure, with the stage fixed to photo and the output path attached to
     * the event.
     */
    fun reportSuccess(taskId: String?, output: String?) {
        Log.i("BstTaskCoordinator", "finishSuccess taskId=$taskId stage=photo output=${WebViewUtils.describeFile(output)}")
        (extra as AtomicBoolean).set(false)
        val event = TaskInfo(taskId, TaskStage.finished, "photo", outputPath = output)
        (target as KeyStoreWrapper).emitEvent(event)
    }

    /**
     * Reads attribute index 1 as a source drawable, 2 as a tint list and 3 as a tint mode. A
     * drawable already on the view takes precedence over index 1.
     */
    fun loadFromAttributes(defStyleAttr: Int) {
        val imageView = target as ImageView
        val attributes = StyledValues.obtain(imageView.context, null, Styleables.imageViewAttrs, defStyleAttr)
        try {
            var drawable = imageView.drawable
            val array = attributes.array as TypedArray
            if (drawable == null) {
                // A value of -1 marks an absent resource id, and then nothing is loaded. A load
                // that returns null leaves the view unchanged.
                val resourceId = array.getResourceId(1, -1)
                if (resourceId != -1) {
                    drawable = DrawableLoader.load(imageView.context, resourceId)
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable)
                    }
                }
            }
            if (drawable != null) {
                val emptyRect: Rect = DrawableHelper.emptyRect
            }
            // Unset attributes leave the view's existing tint list and mode unchanged.
            if (array.hasValue(2)) {
                imageView.imageTintList = attributes.getColorStateList(2)
            }
            if (array.hasValue(3)) {
                imageView.imageTintMode = DrawableHelper.parseTintMode(array.getInt(3, -1), null)
            }
        } finally {
            // Recycles the attributes even when a lookup throws, as styled attribute arrays must
            // be released after use.
            attributes.recycle()
        }
    }

    /**
     * Both outcomes are handed to the executor in extra rather than invoking the callback
     * directly.
     */
    fun deliverResult(fontResult: FontResult) {
        val code = fontResult.code
        val executor = extra as HandlerExecutor
        val callback = target as FontCallback
        // Code 0 means success here and delivers the typeface. Any other code is passed to the
        // failure notifier unchanged.
        if (code == 0) {
            executor.execute(TaskRunnable(callback, fontResult.typeface, 10, false))
            return
        }
        executor.execute(FailureNotifier(callback, code))
    }

    /**
     * Keys constructors by key class plus primitive class. Re-registering an equal entry is a
     * no-op, while a different entry for the same pair throws, so the first registration is never
     * replaced.
     */
    @Throws(GeneralSecurityException::class)
    fun registerConstructor(constructor: ConstructorEntry?) {
        if (constructor == null) {
            throw NullPointerException("primitive constructor must be non-null")
        }
        val key = ConstructorKey(constructor.keyClass, constructor.primitiveClass)
        @Suppress("UNCHECKED_CAST")
        val constructors = target as HashMap<ConstructorKey, ConstructorEntry>
        if (constructors.containsKey(key)) {
            val existing = constructors[key]
            // Equality is checked in both directions, so an asymmetric equals cannot let a
            // different entry pass.
            if (existing != constructor || constructor != existing) {
                throw GeneralSecurityException("Attempt to register non-equal PrimitiveConstructor object for already existing object of type: $key")
            }
            return
        }
        constructors.put(key, constructor)
    }

    /**
     * Applies the same rule as registerConstructor, keyed by the wrapped class in extra's map.
     */
    @Throws(GeneralSecurityException::class)
    fun registerWrapper(wrapper: WrapperEntry) {
        val wrappedClass = wrapper.wrappedClass()
        @Suppress("UNCHECKED_CAST")
        val wrappers = extra as HashMap<Any?, WrapperEntry>
        if (wrappers.containsKey(wrappedClass)) {
            val existing = wrappers[wrappedClass]
            if (existing != wrapper || wrapper != existing) {
                throw GeneralSecurityException("Attempt to register non-equal PrimitiveWrapper object or input class object for already existing object of type$wrappedClass")
            }
            return
        }
        wrappers.put(wrappedClass, wrapper)
    }
}
