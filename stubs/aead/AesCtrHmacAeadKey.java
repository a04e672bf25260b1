// Stand-in for Tink's (shrunk) AES-CTR-HMAC AEAD key.
package aead;

public final class AesCtrHmacAeadKey {
    public final AesCtrHmacAeadParameters parameters;
    public final secrets.SecretBytes aesKey;
    public final secrets.SecretBytes hmacKey;
    public final secrets.Bytes outputPrefix;
    public final Integer idRequirement;

    public AesCtrHmacAeadKey(AesCtrHmacAeadParameters parameters, secrets.SecretBytes aesKey, secrets.SecretBytes hmacKey, secrets.Bytes outputPrefix, Integer idRequirement) {
        this.parameters = parameters;
        this.aesKey = aesKey;
        this.hmacKey = hmacKey;
        this.outputPrefix = outputPrefix;
        this.idRequirement = idRequirement;
    }
}
