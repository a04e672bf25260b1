// Stand-in for Tink's registry of named key templates (its public API has no called form): names to entries.
package keyregistry;

import java.util.HashMap;
import java.util.Map;

public final class KeysetRegistry {
    public static final KeysetRegistry instance = new KeysetRegistry();
    public final Map<String, keyset.KeysetEntry> entries = new HashMap<>();
}
