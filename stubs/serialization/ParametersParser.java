// Stand-in for Tink's (shrunk) parameters parser; objectIdentifier is the type URL (object identifier) it parses.
package serialization;

public final class ParametersParser {
    public final secrets.Bytes objectIdentifier;

    public ParametersParser(secrets.Bytes objectIdentifier) {
        this.objectIdentifier = objectIdentifier;
    }
}
