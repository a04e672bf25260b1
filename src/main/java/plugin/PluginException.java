package plugin;

import model.ErrorInfo;

/**
 * Unchecked exception carrying an ErrorInfo; the error must be non-null, since its message is
 * read.
 */
public final class PluginException extends RuntimeException {
    public final ErrorInfo error;

    public PluginException(ErrorInfo error) {
        super(error.message);
        this.error = error;
    }
}
