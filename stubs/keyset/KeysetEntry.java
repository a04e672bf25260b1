// Stand-in for Tink's key template (parameters) registered under a name.
package keyset;

public final class KeysetEntry {
}
