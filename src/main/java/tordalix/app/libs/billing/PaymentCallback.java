package tordalix.app.libs.billing;

/**
 * Receives the events of one payment: started, succeeded, failed and finished.
 */
public interface PaymentCallback{
	public void onStarted();
	public void onSucceeded();
	public void onFailed();
	public void onFinished();
}
