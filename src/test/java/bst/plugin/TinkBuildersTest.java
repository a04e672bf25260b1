/*
 * Checks that BstPluginHelper, used as a builder, refuses to build until every setting is present
 * and validates each size, then checks the serializer and parser registry it also keeps. Each test
 * fills the helper's setters or its generic fields first to fourth one at a time. After each step
 * it expects the build to fail with the exact message for the next missing or wrong setting, so
 * the sequence also pins the order in which each builder checks its inputs. The last test copies a
 * registry back into a helper and checks which maps the copy shares.
 */
package bst.plugin;

import static org.junit.Assert.*;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Map;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class TinkBuildersTest {
    /**
     * Pins both the exception type and its exact message; because assertThrows also accepts
     * subclasses, an InvalidAlgorithmParameterException with the expected message passes too, as
     * the setIvSize(8) step relies on.
     */
    private static void fails(String message, ThrowingRunnable build) {
        assertEquals(message, assertThrows(GeneralSecurityException.class, build).getMessage());
    }

    @Test
    public void aesGcmBuildersNeedEverySettingAndCheckSizes() throws Exception {
        // GCM checks run in the order key size, IV size, variant, tag size, so each assignment
        // below exposes the next missing setting.
        BstPluginHelper gcm = new BstPluginHelper(5, false);
        fails("Key size is not set", gcm::buildAesGcmParameters);
        // A 20-byte key is refused when it is set, not at build time, while 32 is accepted; no
        // message is compared here.
        assertThrows(InvalidAlgorithmParameterException.class, () -> gcm.setKeySize(20));
        gcm.setKeySize(32);
        fails("IV size is not set", gcm::buildAesGcmParameters);
        fails("Invalid IV size in bytes 8; acceptable values have 12 or 16 bytes", () -> gcm.setIvSize(8));
        gcm.setIvSize(16);
        fails("Variant is not set", gcm::buildAesGcmParameters);
        gcm.fourth = aead.AeadVariant.TINK;
        fails("Tag size is not set", gcm::buildAesGcmParameters);
        gcm.useDefaultTagSize();
        // With key 32, IV 16 and the default tag, the built parameters carry exactly those values,
        // so the default tag size is 16 bytes.
        aead.AesGcmParameters parameters = gcm.buildAesGcmParameters();
        assertEquals(32, parameters.keySizeBytes);
        assertEquals(16, parameters.ivSizeBytes);
        assertEquals(16, parameters.tagSizeBytes);
        assertSame(aead.AeadVariant.TINK, parameters.variant);

        // The SIV builder checks the variant before the IV size, unlike GCM above, and its default
        // IV is 12 bytes, as the last assertion shows.
        BstPluginHelper siv = new BstPluginHelper(6, false);
        assertThrows(InvalidAlgorithmParameterException.class, () -> siv.setKeySize(8));
        siv.setKeySize(16);
        fails("Variant is not set", siv::buildAesGcmSivParameters);
        siv.fourth = aead.AeadVariant.NO_PREFIX;
        fails("IV size is not set", siv::buildAesGcmSivParameters);
        siv.useDefaultIvSize();
        fails("Tag size is not set", siv::buildAesGcmSivParameters);
        siv.useDefaultTagSize();
        aead.AesGcmSivParameters sivParameters = siv.buildAesGcmSivParameters();
        assertEquals(16, sivParameters.keySizeBytes);
        assertEquals(12, sivParameters.ivSizeBytes);
    }

    @Test
    public void hmacParametersLimitTheTagSizePerHash() throws Exception {
        // In this role first is the key size, second the tag size, third the hash type and fourth
        // the variant; each missing one is named in that order before any value is checked.
        BstPluginHelper hmacBuilder = new BstPluginHelper(0, false);
        fails("key size is not set", hmacBuilder::buildHmacParameters);
        hmacBuilder.first = 15;
        fails("tag size is not set", hmacBuilder::buildHmacParameters);
        hmacBuilder.second = 9;
        fails("hash type is not set", hmacBuilder::buildHmacParameters);
        hmacBuilder.third = hmac.HashType.SHA256;
        fails("variant is not set", hmacBuilder::buildHmacParameters);
        hmacBuilder.fourth = new hmac.HmacVariant("TINK");
        // With everything set, the 15-byte key is the first value rejected; raising it to 16 moves
        // the check on to the 10-byte tag minimum.
        assertThrows(InvalidAlgorithmParameterException.class, hmacBuilder::buildHmacParameters);
        hmacBuilder.first = 16;
        fails("Invalid tag size in bytes 9; must be at least 10 bytes", hmacBuilder::buildHmacParameters);
        // Each pair is a hash type and the largest tag it allows; the loop builds at that size and
        // then expects one byte more to fail, e.g. SHA256 builds with 32 and refuses 33 with a
        // message naming 33, 32 and SHA256.
        Object[][] limits = {{hmac.HashType.SHA1, 20}, {hmac.HashType.SHA224, 28}, {hmac.HashType.SHA256, 32}, {hmac.HashType.SHA384, 48}, {hmac.HashType.SHA512, 64}};
        for (Object[] limit : limits) {
            hmacBuilder.third = limit[0];
            hmacBuilder.second = limit[1];
            hmac.HmacParameters parameters = hmacBuilder.buildHmacParameters();
            assertEquals(limit[1], parameters.tagSizeBytes);
            assertSame(limit[0], parameters.hashType);
            // second holds an Object, so the boxed limit is cast before adding one.
            hmacBuilder.second = (Integer) limit[1] + 1;
            fails(String.format("Invalid tag size in bytes %d; can be at most %d bytes for %s", hmacBuilder.second, limit[1],
                    limit[0]), hmacBuilder::buildHmacParameters);
        }
    }

    @Test
    public void keyBuilderChecksSizesAndIdAndPicksThePrefix() throws Exception {
        // In this role first is the AEAD parameters, second the AES key bytes, third the HMAC key
        // bytes and fourth the optional key ID.
        BstPluginHelper key = new BstPluginHelper(0, false);
        fails("Cannot build without parameters", key::buildKeyParameters);
        key.first = new aead.AesCtrHmacAeadParameters(16, 32, aead.AeadVariant.TINK);
        fails("Cannot build without key material", key::buildKeyParameters);
        // The parameters ask for a 16-byte AES key and a 32-byte HMAC key, so the swapped lengths
        // fail the AES check first, and the HMAC check fails once AES is right.
        key.second = new secrets.SecretBytes(new byte[32]);
        key.third = new secrets.SecretBytes(new byte[16]);
        fails("AES key size mismatch", key::buildKeyParameters);
        key.second = new secrets.SecretBytes(new byte[16]);
        fails("HMAC key size mismatch", key::buildKeyParameters);
        key.third = new secrets.SecretBytes(new byte[32]);
        fails("Cannot create key without ID requirement with parameters with ID requirement", key::buildKeyParameters);
        key.fourth = 0x01020304;
        // TINK puts byte 1 before the ID in big-endian order, giving 1,1,2,3,4 for 0x01020304;
        // CRUNCHY below puts a 0 byte before the same ID.
        assertArrayEquals(new byte[] {1, 1, 2, 3, 4}, key.buildKeyParameters().outputPrefix.data);
        key.first = new aead.AesCtrHmacAeadParameters(16, 32, aead.AeadVariant.CRUNCHY);
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4}, key.buildKeyParameters().outputPrefix.data);
        // NO_PREFIX refuses any ID; with the ID cleared the key gets an empty prefix and a null ID
        // requirement.
        key.first = new aead.AesCtrHmacAeadParameters(16, 32, aead.AeadVariant.NO_PREFIX);
        fails("Cannot create key with ID requirement with parameters without ID requirement", key::buildKeyParameters);
        key.fourth = null;
        aead.AesCtrHmacAeadKey raw = key.buildKeyParameters();
        assertEquals(0, raw.outputPrefix.data.length);
        assertNull(raw.idRequirement);
    }

    @Test
    public void registryAcceptsTheSameObjectAgainRefusesAnotherAndCopies() throws Exception {
        // Every register call runs twice with the same instances and the second round must not
        // throw, so registering an identical object again is accepted.
        BstPluginHelper builder = new BstPluginHelper(8);
        secrets.Bytes typeUrl = new secrets.Bytes("type.googleapis.com/test.Key".getBytes());
        serialization.ParametersSerializer serializer = new serialization.ParametersSerializer(aead.AesGcmParameters.class);
        serialization.ParametersParser parser = new serialization.ParametersParser(typeUrl);
        serialization.KeySerializer legacySerializer = new serialization.KeySerializer(aead.AesCtrHmacAeadKey.class);
        serialization.KeyParser legacyParser = new serialization.KeyParser(typeUrl);
        for (int i = 0; i < 2; i++) {
            builder.registerSerializer(serializer);
            builder.registerParser(parser);
            builder.registerLegacySerializer(legacySerializer);
            builder.registerLegacyParser(legacyParser);
        }
        String serializerError = "Attempt to register non-equal serializer for already existing object of type: ";
        // A fresh serializer for an already registered class is refused; the message ends with the
        // class's simple name and the serialization type.
        fails(serializerError + "AesGcmParameters with serialization type: ProtoParametersSerialization",
                () -> builder.registerSerializer(new serialization.ParametersSerializer(aead.AesGcmParameters.class)));
        fails(serializerError + "AesCtrHmacAeadKey with serialization type: ProtoKeySerialization",
                () -> builder.registerLegacySerializer(new serialization.KeySerializer(aead.AesCtrHmacAeadKey.class)));
        // A new Bytes with the same URL bytes is still refused as the key for a new parser.
        secrets.Bytes sameUrl = new secrets.Bytes("type.googleapis.com/test.Key".getBytes());
        assertThrows(GeneralSecurityException.class, () -> builder.registerParser(new serialization.ParametersParser(sameUrl)));
        assertThrows(GeneralSecurityException.class, () -> builder.registerLegacyParser(new serialization.KeyParser(sameUrl)));

        // Registering on the copy grows its parser map to two while the registry keeps one, so the
        // copy has its own parser map.
        serialization.SerializationRegistry registry = new serialization.SerializationRegistry(builder);
        BstPluginHelper copy = new BstPluginHelper(registry);
        assertEquals(7, copy.mode);
        copy.registerParser(parser);
        copy.registerParser(new serialization.ParametersParser(new secrets.Bytes("type.googleapis.com/other.Key".getBytes())));
        assertEquals(2, ((Map<?, ?>) copy.second).size());
        assertEquals(1, registry.parsers.size());
        // The legacy parser map holds the very instance registered earlier, so entries are carried
        // over by reference.
        assertSame(legacyParser, ((Map<?, ?>) copy.fourth).values().iterator().next());
    }
}
