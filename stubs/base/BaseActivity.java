// Stand-in for the Flutter embedding's FlutterActivity: creates the engine, registers the app's plug-ins, detaches them on destroy.
package base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import devicekeystore.AndroidKeyStoreProvider;
import engine.FlutterEngine;

public class BaseActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This key-store provider step has no counterpart in FlutterActivity, which creates the
        // engine without it.
        AndroidKeyStoreProvider.install();
        flutterEngine = new FlutterEngine(this);
        // As the embedding does: the app's generated registrant is found by name.
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class).invoke(null, flutterEngine);
        } catch (ReflectiveOperationException e) {
            Log.w("BaseActivity", "No plug-ins registered", e);
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }
}
