/*
 * Handler.Callback that routes every message on the manager's Handler to
 * AppOpenAdManager.onTimeoutMessage, so any delivered message is treated as the load timeout.
 */
package app.ads2;

import android.os.Handler;
import android.os.Message;

public final class AppOpenTimeoutCallback implements Handler.Callback {
    public final AppOpenAdManager owner;

    public AppOpenTimeoutCallback(AppOpenAdManager owner) {
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message message) {
        return AppOpenAdManager.onTimeoutMessage(owner, message);
    }
}
