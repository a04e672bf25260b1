// Stand-in for Tink's (shrunk) legacy key parser; a is the type URL (object identifier) it parses.
package serialization;

public final class KeyParser {
    public final secrets.Bytes a;

    public KeyParser(secrets.Bytes a) {
        this.a = a;
    }
}
