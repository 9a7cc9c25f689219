package app.base;

/**
 * Lets ConsentListener dismiss the loader on the UI thread.
 */
final class DismissLoaderRunnable implements Runnable {
    final ConsentListener listener;

    DismissLoaderRunnable(ConsentListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ConsentListener.dismissLoader(listener);
    }
}
