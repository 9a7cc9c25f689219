package listeners;

import android.content.DialogInterface;

import com.rennenia.sensors.activity.MainActivity;

/** A dialog button that closes its dialog (MainActivity.onDialogDismiss). */
public final class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.onDialogDismiss(dialog, which);
    }
}
