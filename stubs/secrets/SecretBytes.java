// Stand-in for Tink's (shrunk) secret key bytes holder.
package secrets;

public final class SecretBytes {
    public final Bytes f;

    public SecretBytes(byte[] bytes) {
        this.f = new Bytes(bytes);
    }
}
