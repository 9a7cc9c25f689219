/*
 * Task failure listener that hands the exception, with the stored PurchaseHelper and
 * PurchaseCallback, to PurchaseHelper.onTaskFailure, keeping no other state.
 */
package app.ads;

import com.rennenia.applib.utils.PurchaseHelper;
import com.google.android.gms.tasks.OnFailureListener;

public final class TaskFailureListener implements OnFailureListener
{
    public final PurchaseHelper helper;
    public final PurchaseHelper.PurchaseCallback callback;

    public TaskFailureListener(PurchaseHelper purchaseHelper, PurchaseHelper.PurchaseCallback purchaseCallback) {
        this.helper = purchaseHelper;
        this.callback = purchaseCallback;
    }

    @Override
    public final void onFailure(Exception e) {
        PurchaseHelper.onTaskFailure(this.helper, this.callback, e);
    }
}
