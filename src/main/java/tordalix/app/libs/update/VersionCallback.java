/*
 * Outcome of the version check: onPass lets startup continue, onStop halts it.
 */
package tordalix.app.libs.update;

public interface VersionCallback {

	public abstract void onPass();

	public abstract void onStop();
}
