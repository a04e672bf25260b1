// Stand-in for the Flutter embedding's (shrunk) locale string attribute: a StringAttribute of type LOCALE with its language tag.
package io.flutter.view;

public final class LocaleStringAttribute extends StringAttribute {
    public final String locale;

    public LocaleStringAttribute(int start, int end, String locale) {
        super(start, end, 2);
        this.locale = locale;
    }
}
