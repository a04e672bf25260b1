// Stand-in for Tink's (shrunk) parameters parser; a is the type URL (object identifier) it parses.
package c1;

public final class b_2 {
    public final j1.a_2 a;

    public b_2(j1.a_2 a) {
        this.a = a;
    }
}
