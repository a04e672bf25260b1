// Stands in for the geolocator plug-in's foreground notification options.
package geo;

import app.dispatch.ChannelHandler;

public final class NotificationOptions {
    /** The icon by name: the merged holder's target is the resource name, extra its type (e.g. "drawable"). */
    public final ChannelHandler iconResource;
    public final CharSequence title;
    public final CharSequence text;
    /**
     * Unlike the plug-in's options, these carry no channel name and no wake-lock or Wi-Fi-lock
     * flags.
     */
    public final boolean ongoing;
    /** Accent colour; null keeps the builder's colour. */
    public final Integer color;

    public NotificationOptions(ChannelHandler iconResource, CharSequence title, CharSequence text, boolean ongoing,
            Integer color) {
        this.iconResource = iconResource;
        this.title = title;
        this.text = text;
        this.ongoing = ongoing;
        this.color = color;
    }
}
