// Stands in for Tink's PRF interface (com.google.crypto.tink.prf.Prf).
package prf;

import java.security.GeneralSecurityException;

public interface KeyedFunction {
    /** The first outputLength bytes of the PRF of input. */
    byte[] compute(byte[] input, int outputLength) throws GeneralSecurityException;
}
