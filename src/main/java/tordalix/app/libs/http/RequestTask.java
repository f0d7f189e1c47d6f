package tordalix.app.libs.http;

/**
 * Sends the request off the main thread, without a loading dialog.
 */
final class RequestTask implements Runnable {
    private MultipartRequest request;

    RequestTask(MultipartRequest request) {
        this.request = request;
    }

    @Override
    public final void run() {
        request.send();
    }
}
