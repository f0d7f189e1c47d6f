package tordalix.app.libs.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 */
public final class IabException extends Exception {
    /**
     * Fixed serial version, since Exception is Serializable.
     */
    private static final long serialVersionUID = 1L;

    public IabException() {
    }

    public IabException(String message) {
        super(message);
    }
}
