/*
 * Lifecycle and request callbacks that a hook receives from the Activity it is attached to, plus
 * event and result-callback handling around a Payload.
 */
package app.premium;

import android.app.Activity;
import android.content.Intent;

/** A general class to handle Activity hooks */
public abstract class ActivityHook {
    public abstract void handleEvent(Payload p, Event event);

    public abstract void handleCallback(Payload p, ResultCallback callback);

    public abstract void attach(Activity activity);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onResume();
}
