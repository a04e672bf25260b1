// Stand-in for Tink's (shrunk) AES-CTR-HMAC AEAD key.
package U0;

public final class e_2 {
    public final j_2 parameters;
    public final j.j0_2 aesKey;
    public final j.j0_2 hmacKey;
    public final j1.a_2 outputPrefix;
    public final Integer idRequirement;

    public e_2(j_2 parameters, j.j0_2 aesKey, j.j0_2 hmacKey, j1.a_2 outputPrefix, Integer idRequirement) {
        this.parameters = parameters;
        this.aesKey = aesKey;
        this.hmacKey = hmacKey;
        this.outputPrefix = outputPrefix;
        this.idRequirement = idRequirement;
    }
}
