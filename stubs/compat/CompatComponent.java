// Stands in for the window library's sidecar adapter (androidx.window.layout.adapter.sidecar.SidecarCompat).
package compat;

import android.content.Context;

import androidx.window.sidecar.SidecarProvider;

public final class CompatComponent {
    public final Context context;

    public CompatComponent(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Usable when the device offers a sidecar for this application. */
    public boolean isValid() {
        // Unlike SidecarCompat, the sidecar's methods are not validated, so any reported version
        // counts.
        return context != null && SidecarProvider.getApiVersion() != null;
    }
}
