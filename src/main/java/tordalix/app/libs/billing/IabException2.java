package tordalix.app.libs.billing;

/**
 * Exception thrown when something went wrong with in-app billing. It carries
 * the OperationResult (an error) that caused it to be thrown; call
 * {@link #getResult()} to get it.
 */
public final class IabException2 extends Exception {
	OperationResult result;

	/**
	 * Both public constructors wrap the code and message in an OperationResult. Its message
	 * becomes the exception message, and getResult returns that OperationResult.
	 */
	public IabException2(int responseCode, String message) {
		this(new OperationResult(responseCode, message));
	}

	public IabException2(int responseCode, String message, Exception cause) {
		this(new OperationResult(responseCode, message), cause);
	}

	private IabException2(OperationResult result) {
		this(result, null);
	}

	private IabException2(OperationResult result, Exception cause) {
		super(result.message, cause);
		this.result = result;
	}

	/** Returns the OperationResult (error) that this exception signals. */
	public final OperationResult getResult() {
		return result;
	}
}
