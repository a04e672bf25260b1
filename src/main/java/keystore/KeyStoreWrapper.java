/*
 * Keeps an RSA key pair in the Android keystore and uses it to wrap and unwrap AES secret keys; it
 * also serves as a stream handler that queues task events onto the main thread. The constructor
 * chosen decides the role, and the casts of one role fail on fields set for the other. In the key
 * role, the two-argument constructor creates the pair if it is missing, and wrapKey, unwrapKey and
 * deleteKey then address it by the same alias. In the emitter role, onListen and onCancel set or
 * clear the stored sink, and emitEvent posts work to the main-looper Handler.
 */
package keystore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import app.webview.WebViewUtils;
import biometric.KeyAliasConfig;
import messaging.EventSinkHandle;
import messaging.EventStreamHandler;
import model.TaskInfo;
import support.DebugLogger;
import tasks.DispatchRunnable;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class KeyStoreWrapper implements KeyWrapper, EventStreamHandler {
    // As an event emitter these hold the main-thread Handler, the current sink and the logger;
    // as a key store wrapper they hold the key alias, the Context and the alias config.
    public final Object alias;
    public final Object context;
    public Object config;

    /**
     * Emitter role: config stays null until a logger is assigned, so until then every log call is
     * skipped; the sink reference starts empty.
     */
    public KeyStoreWrapper() {
        this.alias = new Handler(Looper.getMainLooper());
        this.context = new AtomicReference();
    }

    /**
     * context and config must be set before getAlias runs, because the alias is built from both.
     * Generation is skipped only when the store holds both a key and a certificate under the
     * alias; if either is missing, a new pair is generated under that alias.
     */
    public KeyStoreWrapper(Context context, KeyAliasConfig config) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        this.context = context;
        this.config = config;
        this.alias = getAlias();
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        Key key = null;
        Certificate certificate;
        // The keystore must be loaded before any lookup; the Android keystore takes no stream or
        // password.
        keyStore.load(null);
        key = keyStore.getKey((String) alias, null);
        certificate = keyStore.getCertificate((String) alias);
        if (key != null && certificate != null) {
            return;
        }

        // The default locale is forced to English for generation and put back in finally, so it is
        // restored even when initialize or generateKeyPair throws.
        Locale defaultLocale = Locale.getDefault();
        try {
            setLocale(Locale.ENGLISH);
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The certificate is valid from now until 25 years later; a pair made in year N
            // expires in year N+25.
            end.add(Calendar.YEAR, 25);
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            kpg.initialize(buildKeySpec(start, end));
            kpg.generateKeyPair();
        } finally {
            setLocale(defaultLocale);
        }

    }

    /**
     * Works only in the key role, since alias is cast to String. The keystore restricts the key to
     * the mode and padding listed here, and these match the RSA/ECB/PKCS1Padding transformation
     * from getCipher.
     */
    public KeyGenParameterSpec buildKeySpec(Calendar start, Calendar end) {
        String keyAlias = (String) alias;
        KeyGenParameterSpec.Builder spec = new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
        spec.setCertificateSubject(new X500Principal("CN=" + keyAlias))
                .setDigests("SHA-256")
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                .setEncryptionPaddings("PKCS1Padding")
                .setCertificateSerialNumber(BigInteger.valueOf(1))
                .setCertificateNotBefore(start.getTime())
                .setCertificateNotAfter(end.getTime());
        return spec.build();
    }

    /**
     * Changes the process-wide default locale as well as the locale on the resources'
     * Configuration; it casts context, so it needs the key role.
     */
    public void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Context appContext = (Context) context;
        android.content.res.Configuration config = appContext.getResources().getConfiguration();
        config.setLocale(locale);
        appContext.createConfigurationContext(config);
    }

    public AlgorithmParameterSpec getParameterSpec() {
        return null;
    }

    /**
     * Returns a new Cipher on every call from the named provider, and throws
     * NoSuchProviderException if that provider is not installed.
     */
    public Cipher getCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        return Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround");
    }

    /**
     * Joins the package name, a fixed marker and the config's key suffix; package "a.b" with
     * suffix "_1" gives "a.b", then the marker, then "_1". Different suffixes therefore give
     * separate key pairs within one app.
     */
    public String getAlias() {
        KeyAliasConfig config = (KeyAliasConfig) this.config;
        return ((Context)context).getPackageName() + ".FlutterSecureStoragePluginKey" + config.getKeySuffix();
    }

    @Override
    public Cipher createCipher(Context context) {
        return null;
    }

    @Override
    public void deleteKey() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry((String) alias);
    }

    /**
     * Clears the stored sink; logging happens only if a logger was assigned to config.
     */
    @Override
    public void onCancel(Object arguments) {
        DebugLogger log = (DebugLogger) config;
        if (log != null) {
            Log.i("BstEventEmitter", "onCancel thread=" + Thread.currentThread().getName() + " arguments=" + arguments);
        }
        ((AtomicReference) context).set(null);
    }

    /**
     * Stores the new sink and replaces any earlier one.
     */
    @Override
    public void onListen(Object arguments, EventSinkHandle events) {
        DebugLogger log = (DebugLogger) config;
        if (log != null) {
            Log.i("BstEventEmitter", "onListen thread=" + Thread.currentThread().getName() + " sinkPresent=" + (true) + " arguments=" + arguments);
        }
        ((AtomicReference) context).set(events);
    }

    /**
     * Posting to the main-looper Handler makes dispatch run on the main thread, in posting order,
     * whatever thread calls this; the method returns before delivery.
     */
    public void emitEvent(final TaskInfo taskInfo) {
        DebugLogger log = (DebugLogger) config;
        if (log != null) {
            Log.i("BstEventEmitter", "queue emit " + WebViewUtils.describeTask(taskInfo));
        }
        ((Handler) alias).post(new DispatchRunnable(this, taskInfo, 8));
    }

    /**
     * Wraps with the certificate's public key, so no private-key access is needed; only unwrapKey,
     * using the private key under the same alias, can recover the result. It throws a plain
     * Exception when the certificate or its public key is missing.
     */
    @Override
    public byte[] wrapKey(SecretKeySpec key) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        String keyAlias = (String) alias;
        Certificate certificate = keyStore.getCertificate(keyAlias);
        if (certificate == null) {
            throw new Exception("No certificate found under alias: " + keyAlias);
        }
        PublicKey publicKey = certificate.getPublicKey();
        if (publicKey == null) {
            throw new Exception("No key found under alias: " + keyAlias);
        }
        Cipher cipher = getCipher();
        cipher.init(Cipher.WRAP_MODE, publicKey, getParameterSpec());
        return cipher.wrap(key);
    }

    @Override
    public Key unwrapKey(byte[] keyBytes) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key privateKey = keyStore.getKey((String) alias, null);
        if (privateKey == null) {
            throw new Exception("No key found under alias: " + alias);
        }
        // Only a PrivateKey can unwrap; the bytes are rebuilt as a secret key with algorithm AES.
        if (privateKey instanceof PrivateKey) {
            PrivateKey privateKeyKey = (PrivateKey) privateKey;
            Cipher cipher = getCipher();
            cipher.init(Cipher.UNWRAP_MODE, privateKeyKey, getParameterSpec());
            return cipher.unwrap(keyBytes, "AES", Cipher.SECRET_KEY);
        }
        throw new Exception("Not an instance of a PrivateKey");
    }
}
