/*
 * Callbacks for the stages of a payment: start, success, failure and finish.
 */
package tordalix.app.libs.update;

public interface PaymentListener{
	public void onStarted();
	public void onSucceeded();
	public void onFailed();
	public void onFinished();
}
