// Stand-in for Tink's (shrunk) AES-CTR-HMAC AEAD parameters: key sizes and variant.
package aead;

public final class AesCtrHmacAeadParameters {
    /** AES and HMAC key sizes in bytes. */
    public final int a;
    public final int b;
    public final AeadVariant e;

    public AesCtrHmacAeadParameters(int a, int b, AeadVariant e) {
        this.a = a;
        this.b = b;
        this.e = e;
    }

    /** Whether keys need an ID: every variant but NO_PREFIX. */
    public boolean a() {
        return e != AeadVariant.j;
    }
}
