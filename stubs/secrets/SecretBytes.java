// Stand-in for Tink's (shrunk) secret key bytes holder.
package secrets;

public final class SecretBytes {
    public final Bytes bytes;

    public SecretBytes(byte[] bytes) {
        this.bytes = new Bytes(bytes);
    }
}
