// Stand-in for Tink's (shrunk) legacy key parser; objectIdentifier is the type URL (object identifier) it parses.
package serialization;

public final class KeyParser {
    public final secrets.Bytes objectIdentifier;

    public KeyParser(secrets.Bytes objectIdentifier) {
        this.objectIdentifier = objectIdentifier;
    }
}
