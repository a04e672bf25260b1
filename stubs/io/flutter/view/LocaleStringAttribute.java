// Stand-in for the Flutter embedding's (shrunk) locale string attribute: a StringAttribute of type LOCALE with its language tag d.
package io.flutter.view;

public final class LocaleStringAttribute extends StringAttribute {
    public final String d;

    public LocaleStringAttribute(int a, int b, String d) {
        super(a, b, 2);
        this.d = d;
    }
}
