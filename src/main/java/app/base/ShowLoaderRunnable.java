package app.base;

/**
 * Lets ConsentListener show the loader on the UI thread.
 */
final class ShowLoaderRunnable implements Runnable {
    final ConsentListener listener;

    ShowLoaderRunnable(ConsentListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ConsentListener.showLoader(listener);
    }
}
