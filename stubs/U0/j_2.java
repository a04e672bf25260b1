// Stand-in for Tink's (shrunk) AES-CTR-HMAC AEAD parameters: key sizes and variant.
package U0;

public final class j_2 {
    /** AES and HMAC key sizes in bytes. */
    public final int a;
    public final int b;
    public final i_2 e;

    public j_2(int a, int b, i_2 e) {
        this.a = a;
        this.b = b;
        this.e = e;
    }

    /** Whether keys need an ID: every variant but NO_PREFIX. */
    public boolean a() {
        return e != i_2.j;
    }
}
