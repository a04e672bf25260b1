package bst.plugin;

import static org.junit.Assert.*;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Map;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class TinkBuildersTest {
    private static void fails(String message, ThrowingRunnable build) {
        assertEquals(message, assertThrows(GeneralSecurityException.class, build).getMessage());
    }

    @Test
    public void aesGcmBuildersNeedEverySettingAndCheckSizes() throws Exception {
        BstPluginHelper gcm = new BstPluginHelper(5, false);
        fails("Key size is not set", gcm::buildAesGcmParameters);
        assertThrows(InvalidAlgorithmParameterException.class, () -> gcm.setKeySize(20));
        gcm.setKeySize(32);
        fails("IV size is not set", gcm::buildAesGcmParameters);
        fails("Invalid IV size in bytes 8; acceptable values have 12 or 16 bytes", () -> gcm.setIvSize(8));
        gcm.setIvSize(16);
        fails("Variant is not set", gcm::buildAesGcmParameters);
        gcm.fourth = U0.i_2.h;
        fails("Tag size is not set", gcm::buildAesGcmParameters);
        gcm.useDefaultTagSize();
        U0.m_2 parameters = gcm.buildAesGcmParameters();
        assertEquals(32, parameters.keySizeBytes);
        assertEquals(16, parameters.ivSizeBytes);
        assertEquals(16, parameters.tagSizeBytes);
        assertSame(U0.i_2.h, parameters.variant);

        BstPluginHelper siv = new BstPluginHelper(6, false);
        assertThrows(InvalidAlgorithmParameterException.class, () -> siv.setKeySize(8));
        siv.setKeySize(16);
        fails("Variant is not set", siv::buildAesGcmSivParameters);
        siv.fourth = U0.i_2.j;
        fails("IV size is not set", siv::buildAesGcmSivParameters);
        siv.useDefaultIvSize();
        fails("Tag size is not set", siv::buildAesGcmSivParameters);
        siv.useDefaultTagSize();
        U0.p_2 sivParameters = siv.buildAesGcmSivParameters();
        assertEquals(16, sivParameters.keySizeBytes);
        assertEquals(12, sivParameters.ivSizeBytes);
    }

    @Test
    public void hmacParametersLimitTheTagSizePerHash() throws Exception {
        BstPluginHelper hmac = new BstPluginHelper(0, false);
        fails("key size is not set", hmac::buildHmacParameters);
        hmac.first = 15;
        fails("tag size is not set", hmac::buildHmacParameters);
        hmac.second = 9;
        fails("hash type is not set", hmac::buildHmacParameters);
        hmac.third = d1.h_2.d;
        fails("variant is not set", hmac::buildHmacParameters);
        hmac.fourth = new d1.i_2("TINK");
        assertThrows(InvalidAlgorithmParameterException.class, hmac::buildHmacParameters);
        hmac.first = 16;
        fails("Invalid tag size in bytes 9; must be at least 10 bytes", hmac::buildHmacParameters);
        Object[][] limits = {{d1.h_2.b, 20}, {d1.h_2.c, 28}, {d1.h_2.d, 32}, {d1.h_2.e, 48}, {d1.h_2.f, 64}};
        for (Object[] limit : limits) {
            hmac.third = limit[0];
            hmac.second = limit[1];
            d1.j_2 parameters = hmac.buildHmacParameters();
            assertEquals(limit[1], parameters.tagSizeBytes);
            assertSame(limit[0], parameters.hashType);
            hmac.second = (Integer) limit[1] + 1;
            fails(String.format("Invalid tag size in bytes %d; can be at most %d bytes for %s", hmac.second, limit[1],
                    limit[0]), hmac::buildHmacParameters);
        }
    }

    @Test
    public void keyBuilderChecksSizesAndIdAndPicksThePrefix() throws Exception {
        BstPluginHelper key = new BstPluginHelper(0, false);
        fails("Cannot build without parameters", key::buildKeyParameters);
        key.first = new U0.j_2(16, 32, U0.i_2.h);
        fails("Cannot build without key material", key::buildKeyParameters);
        key.second = new j.j0_2(new byte[32]);
        key.third = new j.j0_2(new byte[16]);
        fails("AES key size mismatch", key::buildKeyParameters);
        key.second = new j.j0_2(new byte[16]);
        fails("HMAC key size mismatch", key::buildKeyParameters);
        key.third = new j.j0_2(new byte[32]);
        fails("Cannot create key without ID requirement with parameters with ID requirement", key::buildKeyParameters);
        key.fourth = 0x01020304;
        assertArrayEquals(new byte[] {1, 1, 2, 3, 4}, key.buildKeyParameters().outputPrefix.a);
        key.first = new U0.j_2(16, 32, U0.i_2.i);
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4}, key.buildKeyParameters().outputPrefix.a);
        key.first = new U0.j_2(16, 32, U0.i_2.j);
        fails("Cannot create key with ID requirement with parameters without ID requirement", key::buildKeyParameters);
        key.fourth = null;
        U0.e_2 raw = key.buildKeyParameters();
        assertEquals(0, raw.outputPrefix.a.length);
        assertNull(raw.idRequirement);
    }

    @Test
    public void registryAcceptsTheSameObjectAgainRefusesAnotherAndCopies() throws Exception {
        BstPluginHelper builder = new BstPluginHelper(8);
        j1.a_2 typeUrl = new j1.a_2("type.googleapis.com/test.Key".getBytes());
        c1.d_2 serializer = new c1.d_2(U0.m_2.class);
        c1.b_2 parser = new c1.b_2(typeUrl);
        c1.s_2 legacySerializer = new c1.s_2(U0.e_2.class);
        c1.q_2 legacyParser = new c1.q_2(typeUrl);
        for (int i = 0; i < 2; i++) {
            builder.registerSerializer(serializer);
            builder.registerParser(parser);
            builder.registerLegacySerializer(legacySerializer);
            builder.registerLegacyParser(legacyParser);
        }
        String serializerError = "Attempt to register non-equal serializer for already existing object of type: ";
        fails(serializerError + "m_2 with serialization type: D_2",
                () -> builder.registerSerializer(new c1.d_2(U0.m_2.class)));
        fails(serializerError + "e_2 with serialization type: E_2",
                () -> builder.registerLegacySerializer(new c1.s_2(U0.e_2.class)));
        j1.a_2 sameUrl = new j1.a_2("type.googleapis.com/test.Key".getBytes());
        assertThrows(GeneralSecurityException.class, () -> builder.registerParser(new c1.b_2(sameUrl)));
        assertThrows(GeneralSecurityException.class, () -> builder.registerLegacyParser(new c1.q_2(sameUrl)));

        c1.J_2 registry = new c1.J_2(builder);
        BstPluginHelper copy = new BstPluginHelper(registry);
        assertEquals(7, copy.mode);
        copy.registerParser(parser);
        copy.registerParser(new c1.b_2(new j1.a_2("type.googleapis.com/other.Key".getBytes())));
        assertEquals(2, ((Map<?, ?>) copy.second).size());
        assertEquals(1, registry.b.size());
        assertSame(legacyParser, ((Map<?, ?>) copy.fourth).values().iterator().next());
    }
}
