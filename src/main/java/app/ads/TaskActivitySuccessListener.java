/*
 * Task success listener that casts the result to s1.a_2 and passes it, with the stored
 * PurchaseHelper, Activity and PurchaseActivityCallback, to PurchaseHelper.onActivityTaskSuccess.
 */
package app.ads;

import android.app.Activity;

import com.rennenia.applib.utils.PurchaseHelper;
import com.google.android.gms.tasks.OnSuccessListener;

public final class TaskActivitySuccessListener implements OnSuccessListener {
    public final PurchaseHelper helper;
    public final Activity activity;
    public final PurchaseHelper.PurchaseActivityCallback callback;

    public TaskActivitySuccessListener(PurchaseHelper purchaseHelper, Activity activity, PurchaseHelper.PurchaseActivityCallback purchaseActivityCallback) {
        this.helper = purchaseHelper;
        this.activity = activity;
        this.callback = purchaseActivityCallback;
    }

    @Override
    public final void onSuccess(Object result) {
        // The listener is raw, so the result arrives as Object; a result of any other type fails
        // this cast with ClassCastException.
        PurchaseHelper.onActivityTaskSuccess(this.helper, this.activity, this.callback, (s1.a_2) result);
    }
}
