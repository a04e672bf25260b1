// Stand-in for the Flutter embedding's (shrunk) locale string attribute: a k_2 of type LOCALE with its language tag d.
package io.flutter.view;

public final class i_2 extends k_2 {
    public final String d;

    public i_2(int a, int b, String d) {
        super(a, b, 2);
        this.d = d;
    }
}
