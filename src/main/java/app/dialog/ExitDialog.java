/*
 * Builds the exit alert with its message and button labels from string resources, leaving
 * subclasses to supply only what leaving does.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.rennenia.sensors.R;

/**
 * Asks whether to leave the app. The confirm button calls onExitConfirmed, cancel only closes.
 */
public abstract class ExitDialog extends AlertDialog {

    public ExitDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.exit_dialog_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.exit_dialog_confirm), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The alert closes itself after this callback returns, so a subclass need not
                // dismiss it.
                onExitConfirmed();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
    }

    public abstract void onExitConfirmed();
}
