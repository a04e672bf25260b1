// Stand-in for Tink's (shrunk) key template handle made from a registered entry.
package keyset;

public final class KeysetHandle {
    public final KeysetEntry entry;

    public KeysetHandle(KeysetEntry entry, int kind) {
        this.entry = entry;
    }
}
