// Stand-in for Tink's (shrunk) secret key bytes holder.
package j;

public final class j0_2 {
    public final j1.a_2 f;

    public j0_2(byte[] bytes) {
        this.f = new j1.a_2(bytes);
    }
}
