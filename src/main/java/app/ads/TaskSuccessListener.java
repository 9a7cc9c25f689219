/*
 * Task success listener that casts the raw result to s1.a_2 and forwards it, with the stored
 * helper and PurchaseCallback, to PurchaseHelper.onTaskSuccess; a result of another type throws
 * ClassCastException.
 */
package app.ads;

import com.rennenia.applib.utils.PurchaseHelper;
import com.google.android.gms.tasks.OnSuccessListener;

public final class TaskSuccessListener implements OnSuccessListener
{
    public final PurchaseHelper helper;
    public final PurchaseHelper.PurchaseCallback callback;

    public TaskSuccessListener(PurchaseHelper purchaseHelper, PurchaseHelper.PurchaseCallback purchaseCallback) {
        this.helper = purchaseHelper;
        this.callback = purchaseCallback;
    }

    @Override
    public final void onSuccess(Object result) {
        PurchaseHelper.onTaskSuccess(this.helper, this.callback, (s1.a_2) result);
    }
}
