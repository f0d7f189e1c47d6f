package tordalix.app.libs.billing;

/**
 * Represents the result of an in-app billing operation. A result is composed of
 * a response code (an integer) and a message (String). The message is available
 * through {@link #getMessage()}. You can also inquire whether a result is a success
 * or a failure by calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public final class OperationResult {
    String message;
    private int responseCode;

    /**
     * A null or blank message is replaced by the code's description. Otherwise the description is
     * appended, for example "timeout (response: <description>)".
     */
    public OperationResult(int response, String message) {
        this.responseCode = response;
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDescription(response);
        } else {
            this.message = message + " (response: "
                    + BillingHelper.getResponseDescription(response) + ")";
        }
    }

    private int getResponseCode() {
        return responseCode;
    }

    public final String getMessage() {
        return message;
    }

    /**
     * Only code 0 counts as success; every other code is a failure.
     */
    public final boolean isSuccess() {
        return responseCode == 0;
    }

    public final boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public final String toString() {
        return "IabResult: " + message;
    }
}
