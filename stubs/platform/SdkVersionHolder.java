// Stand-in for the Kotlin runtime's (internal) Android SDK version holder: SDK_INT read by reflection, null off Android.
package platform;

public final class SdkVersionHolder {
    public static final Integer sdkVersion = read();

    private SdkVersionHolder() {}

    private static Integer read() {
        try {
            return Class.forName("android.os.Build$VERSION").getField("SDK_INT").getInt(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
