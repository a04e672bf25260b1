/*
 * Exercises one ChannelHandler type whose constructor overloads and trailing kind numbers select
 * unrelated behaviours. These cover biometric key setup, permission and notification calls,
 * AES-CMAC pseudorandom functions, a primitive registry and keyset preferences. They also cover
 * platform-view routing, a handwriting input handler, flow operators, image tint and font
 * callbacks. Most checks go through Robolectric shadows of Android services. Method-channel
 * answers are captured by Reply, whose untouched sentinel shows that a call has not been answered
 * yet. The permission and resize tests use that sentinel to detect a pending request.
 */
package app.dispatch

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.hardware.biometrics.BiometricPrompt
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import biometric.BiometricCallback
import biometric.SecureStorage
import biometric.StorageCipherFactory
import calls.MethodCall
import channels.InputMethodChannel
import channels.MethodResult
import channels.ReplyHandler
import channels.ResizeRequest
import channels.TouchEvent
import channels.ViewCreationRequest
import executors.HandlerExecutor
import fontresult.FontResult
import geo.NotificationOptions
import io.flutter.plugin.platform.PlatformViewsController2
import io.flutter.plugin.platform.PlatformViewsController
import io.flutter.view.AccessibilityBridge
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import com.google.crypto.tink.subtle.PrfAesCmac
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import permissionhandler.PermissionManager
import registry.ConstructorEntry
import registry.RegistryState
import registry.WrapperEntry
import tasks.StartAction
import tasks.ValueFilter
import tasks.ValueTransform
import tinting.TintState
import widgets.FontCallback

@RunWith(RobolectricTestRunner::class)
class ChannelHandlerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * value starts as the Reply class itself, a sentinel no real answer equals, so a pending call
     * can be told apart from one answered with null.
     */
    private class Reply : MethodResult {
        var value: Any? = Reply::class
        var code: String? = null
        var notImplemented = false
        override fun success(result: Any?) { value = result }
        // Only the error code is kept, because the tests compare codes, not messages.
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { code = errorCode }
        override fun notImplemented() { notImplemented = true }
    }

    /**
     * Sends one method call and returns its Reply; answers given later still land on that same
     * object.
     */
    private fun call(handler: ChannelHandler, method: String, arguments: Any?) =
        Reply().also { handler.onMethodCall(MethodCall(method, arguments), it) }

    /**
     * Reads two hex digits per byte, so "0aff" gives [10, -1]; an odd trailing digit is ignored.
     */
    private fun hex(s: String) = ByteArray(s.length / 2) { s.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

    @Test
    fun biometricSuccessSetsStorageCipherAndFailuresReachTheCallback() {
        val heard = ArrayList<Any?>()
        val callback = object : BiometricCallback {
            override fun onSuccess(result: BiometricPrompt.AuthenticationResult?) { heard.add("success") }
            override fun onError(e: Exception) { heard.add(e.javaClass) }
        }
        val options = biometric.StorageOptions("biometric_test", "pfx", false)
        val storage = SecureStorage(app, options, StorageCipherFactory(options, null))
        // The crypto object needs an already initialized cipher. A fresh random AES key is enough,
        // since the test only checks that the resulting storage cipher decrypts what it encrypts.
        val keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        keyCipher.init(Cipher.ENCRYPT_MODE, KeyGenerator.getInstance("AES").generateKey())
        val handler = ChannelHandler(storage, callback)
        handler.onSuccess(BiometricPrompt.AuthenticationResult(BiometricPrompt.CryptoObject(keyCipher), 2))
        val plain = "secret".toByteArray()
        assertArrayEquals(plain, storage.storageCipher.decrypt(storage.storageCipher.encrypt(plain)))
        assertEquals(listOf("success"), heard)
        heard.clear()
        // A null result fails inside the handler, and the exception goes to onError instead of
        // escaping onSuccess.
        handler.onSuccess(null)
        assertEquals(listOf(NullPointerException::class.java), heard)

        // The two-argument form selects two preference files: the configuration file suffixed with
        // the tag, and the plain one. assertSame holds because getSharedPreferences returns one
        // object per file name.
        val markers = ChannelHandler(app, "tag")
        assertSame(app.getSharedPreferences("FlutterSecureStorageConfiguration:tag", 0), markers.target)
        assertSame(app.getSharedPreferences("FlutterSecureStorageConfiguration", 0), markers.extra)
    }

    @Test
    fun permissionCallsAnswerFromAndroidState() {
        val handler = ChannelHandler(app, null, PermissionManager(app), null)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // Answers differ by argument even with location on: 8 gives 2, while 3 and 16 give 1.
        assertEquals(1, call(handler, "checkServiceStatus", 3).value)
        assertEquals(2, call(handler, "checkServiceStatus", 8).value)
        assertEquals(1, call(handler, "checkServiceStatus", 16).value)
        // Camera is declared but not granted, microphone is not declared, media library needs no permission.
        assertEquals(0, call(handler, "checkPermissionStatus", 1).value)
        // Granting flips the same query from 0 to 1, so the earlier 0 came from the missing grant.
        shadowOf(app).grantPermissions(CAMERA)
        assertEquals(1, call(handler, "checkPermissionStatus", 1).value)
        assertEquals(0, call(handler, "checkPermissionStatus", 7).value)
        assertEquals(1, call(handler, "checkPermissionStatus", 6).value)
        // No activity yet.
        assertEquals("PermissionHandler.PermissionManager", call(handler, "shouldShowRequestPermissionRationale", 1).code)
        // requestPermissions fails the same way; both report the manager's error code rather than
        // throwing.
        assertEquals("PermissionHandler.PermissionManager", call(handler, "requestPermissions", listOf(1)).code)
        // openAppSettings answers true and starts an activity whose data is a package: URI for the
        // app.
        assertEquals(true, call(handler, "openAppSettings", null).value)
        assertEquals("package:com.bellafen.primebot", shadowOf(app).nextStartedActivity.dataString)
        // A method the handler does not know ends in notImplemented.
        assertTrue(call(handler, "requestLocation", null).notImplemented)
    }

    @Test
    fun requestPermissionsPromptsOnlyForDeniedOnesAndOneRequestAtATime() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = PermissionManager(app)
        manager.activity = activity
        val handler = ChannelHandler(app, null, manager, null)
        // Only the shadow's per-permission flag drives the answer: 1 gives true, while 7 and 6
        // give false.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        assertEquals(true, call(handler, "shouldShowRequestPermissionRationale", 1).value)
        assertEquals(false, call(handler, "shouldShowRequestPermissionRationale", 7).value)
        assertEquals(false, call(handler, "shouldShowRequestPermissionRationale", 6).value)

        shadowOf(app).grantPermissions(CAMERA)
        // With camera granted, nothing is prompted and the call is answered at once, with 7 mapped
        // to 0.
        assertEquals(mapOf(1 to 1, 7 to 0), call(handler, "requestPermissions", listOf(1, 7)).value)
        shadowOf(app).denyPermissions(CAMERA)
        // Once camera is denied, the call prompts and stays unanswered, its value still the
        // sentinel.
        val pending = call(handler, "requestPermissions", listOf(1))
        assertEquals(Reply::class, pending.value)
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(CAMERA), request.requestedPermissions)
        // The prompt goes to the activity with request code 24, which onRequestPermissionsResult
        // must match below.
        assertEquals(24, request.requestCode)
        // A second request while one is pending is refused with the error code.
        assertEquals("PermissionHandler.PermissionManager", call(handler, "requestPermissions", listOf(1)).code)
        // The owning plug-in hands the user's answer on: the pending request is answered and the next may run.
        assertTrue(manager.onRequestPermissionsResult(24, arrayOf(CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED)))
        assertEquals(mapOf(1 to 0), pending.value)
        // After the answer the manager accepts a new request, which prompts again and stays
        // pending.
        assertEquals(Reply::class, call(handler, "requestPermissions", listOf(1)).value)
    }

    @Test
    fun notificationBuiltFromOptionsAndPostedUnderOneId() {
        // An icon given by resource name and type, used by every options object below.
        val icon = ChannelHandler("ic_stat_notify", "drawable", 9)
        val handler = ChannelHandler(app, NotificationOptions(icon, "Title", "Text", true, Color.BLUE))
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Constructing the handler with options posts nothing yet.
        assertEquals(0, manager.size())
        handler.configureNotification(NotificationOptions(icon, "Title", "Text", true, Color.BLUE), true)
        // Every post uses the same notification id, so later calls replace the notification rather
        // than add one.
        val posted = manager.getNotification(75415)
        assertEquals("Title", posted.extras.getCharSequence(Notification.EXTRA_TITLE))
        assertEquals("Text", posted.extras.getCharSequence(Notification.EXTRA_TEXT))
        // The icon is resolved to a resource id by name within the app's own package.
        assertEquals(app.resources.getIdentifier("ic_stat_notify", "drawable", app.packageName), posted.smallIcon.resId)
        assertNotEquals(0, posted.flags and Notification.FLAG_ONGOING_EVENT)
        assertEquals(Color.BLUE, posted.color)
        // Tapping the notification opens the app's main activity.
        assertEquals("com.bellafen.primebot.MainActivity", shadowOf(posted.contentIntent).savedIntent.component!!.className)

        // A second post with ongoing false and no color clears the ongoing flag, but the color
        // stays blue.
        handler.configureNotification(NotificationOptions(icon, "Again", null, false, null), true)
        val replaced = manager.getNotification(75415)
        assertEquals(1, manager.size())
        assertEquals("Again", replaced.extras.getCharSequence(Notification.EXTRA_TITLE))
        assertEquals(0, replaced.flags and Notification.FLAG_ONGOING_EVENT)
        assertEquals(Color.BLUE, replaced.color)

        // An icon that the package lacks falls back to the launcher icon.
        handler.configureNotification(NotificationOptions(ChannelHandler("missing", "drawable", 9), "T", null, false, null), true)
        // The launcher icon must exist, or the fallback could not be told apart from a missing id
        // of 0.
        val launcher = app.resources.getIdentifier("ic_launcher", "mipmap", app.packageName)
        assertNotEquals(0, launcher)
        assertEquals(launcher, manager.getNotification(75415).smallIcon.resId)
    }

    @Test
    fun aesCmacPrfGivesRfc4493TagsAndRoutesByInputLength() {
        // RFC 4493, example 4 (64-byte message).
        val key = hex("2b7e151628aed2a6abf7158809cf4f3c")
        val message = hex("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51" +
            "30c81c46a35ce411e5fbc1191a0a52eff69f2445df4f9b17ad2b417be66c3710")
        val tag = hex("51f0bebf7e3b9d92fc49741779363cfe")
        val bc = BouncyCastleProvider()
        val prf = ChannelHandler(key, bc)
        // A length of 16 gives the full tag and 8 gives its first 8 bytes. A length of 17, more
        // than one AES block, is rejected.
        assertArrayEquals(tag, prf.compute(message, 16))
        assertArrayEquals(tag.copyOf(8), prf.compute(message, 8))
        assertThrows(InvalidAlgorithmParameterException::class.java) { prf.compute(message, 17) }

        // A second function with a different key, compared only against itself below.
        val long = ChannelHandler(ByteArray(16), bc)
        val routing = ChannelHandler(PrfAesCmac(key), long, 5)
        // The 64-byte message goes to the first function and yields the known tag. One extra byte,
        // 65 in all, routes the input to the second function.
        assertArrayEquals(tag, routing.compute(message, 16))
        val longer = message + 1
        assertArrayEquals(long.compute(longer, 16), routing.compute(longer, 16))

        // With the FIPS-only flag set, construction itself fails; the finally block clears the
        // flag so later tests see the default.
        System.setProperty("tink.fips_only", "true")
        try {
            assertThrows(GeneralSecurityException::class.java) { ChannelHandler(key, bc) }
        } finally {
            System.clearProperty("tink.fips_only")
        }
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun primitiveRegistryAcceptsOnlyEqualReRegistrationAndCopies() {
        val builder = ChannelHandler(3)
        val constructor = ConstructorEntry(String::class.java, Int::class.java)
        // Registering the same object twice is accepted, but a new object for the same classes is
        // not, even though it looks identical.
        builder.registerConstructor(constructor)
        builder.registerConstructor(constructor)
        assertThrows(GeneralSecurityException::class.java) {
            builder.registerConstructor(ConstructorEntry(String::class.java, Int::class.java))
        }
        // null is rejected with NullPointerException rather than the security exception.
        assertThrows(NullPointerException::class.java) { builder.registerConstructor(null) }
        val wrapper = WrapperEntry { Long::class.java }
        builder.registerWrapper(wrapper)
        builder.registerWrapper(wrapper)
        assertThrows(GeneralSecurityException::class.java) { builder.registerWrapper(WrapperEntry { Long::class.java }) }

        // The builder's maps seed a RegistryState for the copying overload.
        val state = RegistryState(builder.target as Map<registry.ConstructorKey, ConstructorEntry>,
            builder.extra as Map<Class<*>, WrapperEntry>)
        val copy = ChannelHandler(state)
        // The copy takes its own maps: adding here leaves the state with one constructor and the
        // copy with two.
        copy.registerConstructor(ConstructorEntry(Long::class.java, Int::class.java))
        assertEquals(1, state.constructors.size)
        assertEquals(2, (copy.target as Map<*, *>).size)
        // Entries copied from the state still block a different wrapper for Long.
        assertThrows(GeneralSecurityException::class.java) { copy.registerWrapper(WrapperEntry { Long::class.java }) }
    }

    @Test
    fun keysetWriterUsesNamedOrDefaultPreferences() {
        // target is an editor on the named file, and extra is the key name to write under.
        val named = ChannelHandler(app, "keyset", "keys")
        (named.target as SharedPreferences.Editor).putString(named.extra as String, "ab").commit()
        assertEquals("ab", app.getSharedPreferences("keys", 0).getString("keyset", null))
        // A null file name selects the default shared preferences.
        val default = ChannelHandler(app, "keyset", null)
        (default.target as SharedPreferences.Editor).putString("keyset", "cd").commit()
        assertEquals("cd", PreferenceManager.getDefaultSharedPreferences(app).getString("keyset", null))
        // A null key name is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { ChannelHandler(app, null, "keys") }
    }

    @Test
    fun platformViewCallsGoToTheOwnerThatKnowsTheView() {
        val textureViews = PlatformViewsController()
        val layerViews = PlatformViewsController2()
        // textureViews and layerViews each own views, and the handler forwards each call to
        // whichever one knows the id.
        val handler = ChannelHandler(textureViews, layerViews, 7)
        val layerView = View(app)
        val textureView = View(app)
        // View 1 is created on the layer controller directly; view 2 is created through the
        // handler on the texture controller.
        layerViews.channelHandler.createForPlatformViewLayer(ViewCreationRequest(1, layerView))
        assertEquals(0L, handler.createForTextureLayer(ViewCreationRequest(2, textureView)))
        assertSame(layerView, handler.getPlatformViewById(1))
        assertSame(textureView, handler.getPlatformViewById(2))
        // Only the texture-layer view reports virtual-display use.
        assertFalse(handler.usesVirtualDisplay(1))
        assertTrue(handler.usesVirtualDisplay(2))

        handler.setDirection(1, View.LAYOUT_DIRECTION_RTL)
        handler.setDirection(2, View.LAYOUT_DIRECTION_RTL)
        assertEquals(View.LAYOUT_DIRECTION_RTL, layerView.rawLayoutDirection)
        assertEquals(View.LAYOUT_DIRECTION_RTL, textureView.rawLayoutDirection)
        val touched = ArrayList<View>()
        layerView.setOnTouchListener { v, _ -> touched.add(v) }
        textureView.setOnTouchListener { v, _ -> touched.add(v) }
        handler.onTouch(TouchEvent(1, MotionEvent.ACTION_DOWN, 1f, 1f))
        handler.onTouch(TouchEvent(2, MotionEvent.ACTION_DOWN, 1f, 1f))
        assertEquals(listOf(layerView, textureView), touched)
        // Offset and resize leave views of the layer owner alone.
        handler.offset(1, 5.0, 6.0)
        handler.offset(2, 5.0, 6.0)
        assertEquals(0f, layerView.translationX)
        // Only the texture view moves: offset(2, 5.0, 6.0) leaves its translationX at 6.
        assertEquals(6f, textureView.translationX)
        val reply = Reply()
        handler.resize(ResizeRequest(1, 10.0, 20.0), ReplyHandler(reply, 0))
        // Resizing a layer-owned view never answers, so the reply keeps its sentinel; the texture
        // view answers with the requested size.
        assertEquals(Reply::class, reply.value)
        handler.resize(ResizeRequest(2, 10.0, 20.0), ReplyHandler(reply, 0))
        assertEquals(mapOf("width" to 10.0, "height" to 20.0), reply.value)

        val bridge = AccessibilityBridge()
        handler.attachAccessibilityBridge(bridge)
        // attach and detach reach both controllers' accessibility delegates.
        assertSame(bridge, textureViews.accessibilityEventsDelegate.accessibilityBridge)
        assertSame(bridge, layerViews.accessibilityEventsDelegate.accessibilityBridge)
        handler.detachAccessibilityBridge()
        assertNull(textureViews.accessibilityEventsDelegate.accessibilityBridge)
        assertNull(layerViews.accessibilityEventsDelegate.accessibilityBridge)
        handler.synchronizeToNativeViewHierarchy(true)
        assertTrue(textureViews.synchronizeToNativeViewHierarchy)
        handler.clearFocus(1)
        // dispose removes each view from the controller that held it.
        handler.dispose(1)
        handler.dispose(2)
        assertNull(layerViews.getPlatformViewById(1))
        assertNull(textureViews.getPlatformViewById(2))
    }

    @Test
    fun scribeHandlerRegistersWithItsChannel() {
        val view = View(app)
        val channel = InputMethodChannel()
        val handler = ChannelHandler(view, app.getSystemService(InputMethodManager::class.java)!!, channel)
        // Construction installs the handler on the channel and switches off automatic handwriting
        // on the view.
        assertSame(handler, channel.handler)
        assertFalse(view.isAutoHandwritingEnabled)
    }

    @Test
    fun flowOperatorsStartFirstKeepStatePerCollectionAndStopAtRefusal() = runBlocking {
        val onStart: StartAction = { it.emit(0) }
        val started = ChannelHandler(onStart, flowOf(1, 1, 2, 2, 1), 20)
        // Kind 20 emits 0 from the start action before the upstream values 1, 1, 2, 2, 1.
        assertEquals(listOf(0, 1, 1, 2, 2, 1), started.toList())
        val byValue: ValueTransform = { it }
        val distinct = ChannelHandler(started, byValue, 21)
        // Kind 21 drops a value whose key equals the previous one, so 0, 1, 1, 2, 2, 1 becomes 0,
        // 1, 2, 1.
        assertEquals(listOf(0, 1, 2, 1), distinct.toList())
        // A second collection gives the same list.
        assertEquals(listOf(0, 1, 2, 1), distinct.toList())

        val belowTwo: ValueFilter = { (it as Int) < 2 }
        val belowTen: ValueFilter = { (it as Int) < 10 }
        // The inner refusal ends the inner collection only; the outer refusal passes through the inner one.
        assertEquals(listOf(0, 1, 1), ChannelHandler(ChannelHandler(started, belowTwo, 22), belowTen, 22).toList())
        assertEquals(listOf(0, 1, 1), ChannelHandler(ChannelHandler(started, belowTen, 22), belowTwo, 22).toList())
    }

    @Test
    fun imageViewTintAndAttributes() {
        // The theme is looked up by name in the app's resources. loadFromAttributes reads the
        // image and its green SRC_IN tint from that theme.
        val theme = app.resources.getIdentifier("TintedImageTheme", "style", app.packageName)
        val view = ImageView(ContextThemeWrapper(app, theme))
        val handler = ChannelHandler(view)
        handler.loadFromAttributes(android.R.attr.imageButtonStyle)
        assertNotNull(view.drawable)
        assertEquals(0xFF00FF00.toInt(), view.imageTintList!!.defaultColor)
        assertEquals(PorterDuff.Mode.SRC_IN, view.imageTintMode)
        handler.extra = TintState(ColorStateList.valueOf(Color.RED), PorterDuff.Mode.MULTIPLY)
        // applyImageTint turns the tint held in extra into a color filter on the drawable.
        handler.applyImageTint()
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), view.drawable.colorFilter)
    }

    @Test
    fun fontResultsAreDeliveredOnTheExecutor() {
        val heard = ArrayList<Any?>()
        val callback = object : FontCallback {
            override fun onTypefaceRetrieved(typeface: Typeface?) { heard.add(typeface) }
            override fun onTypefaceRequestFailed(reason: Int) { heard.add(reason) }
        }
        val handler = ChannelHandler(callback, HandlerExecutor(Handler(Looper.getMainLooper())), 9)
        handler.deliverResult(FontResult(Typeface.DEFAULT, 0))
        handler.deliverResult(FontResult(null, -3))
        // Both results are posted to the main looper, so nothing arrives until the looper is
        // idled.
        assertTrue(heard.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        // They then arrive in posting order: the typeface first, then the failure reason.
        assertEquals(listOf(Typeface.DEFAULT, -3), heard)
    }
}
