// Stands in for the geolocator plug-in's foreground notification options.
package geo;

public final class NotificationOptions {
    public final IconResource iconResource;
    public final CharSequence title;
    public final CharSequence text;
    public final boolean ongoing;
    /** Accent colour; null keeps the builder's colour. */
    public final Integer color;

    public NotificationOptions(IconResource iconResource, CharSequence title, CharSequence text, boolean ongoing,
            Integer color) {
        this.iconResource = iconResource;
        this.title = title;
        this.text = text;
        this.ongoing = ongoing;
        this.color = color;
    }

    /** An Android resource by name: target is the name, extra the resource type (e.g. "drawable"). */
    public static final class IconResource {
        public final String target;
        public final String extra;

        public IconResource(String name, String type) {
            this.target = name;
            this.extra = type;
        }
    }
}
