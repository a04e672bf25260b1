// Stand-in for Tink's (shrunk) parameters parser; a is the type URL (object identifier) it parses.
package serialization;

public final class ParametersParser {
    public final secrets.Bytes a;

    public ParametersParser(secrets.Bytes a) {
        this.a = a;
    }
}
