// Stand-in for the Flutter embedding's (shrunk) accessibility string attribute: range a..b and unboxed type c (1 spell-out, 2 locale).
package io.flutter.view;

public class StringAttribute {
    public final int a;
    public final int b;
    public final int c;

    public StringAttribute(int a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
