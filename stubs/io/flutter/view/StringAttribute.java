// Stand-in for the Flutter embedding's (shrunk) accessibility string attribute: range start..end and unboxed type (1 spell-out, 2 locale).
package io.flutter.view;

public class StringAttribute {
    public final int start;
    public final int end;
    public final int type;

    public StringAttribute(int start, int end, int type) {
        this.start = start;
        this.end = end;
        this.type = type;
    }
}
