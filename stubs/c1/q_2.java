// Stand-in for Tink's (shrunk) legacy key parser; a is the type URL (object identifier) it parses.
package c1;

public final class q_2 {
    public final j1.a_2 a;

    public q_2(j1.a_2 a) {
        this.a = a;
    }
}
