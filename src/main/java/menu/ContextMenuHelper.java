package menu;

import android.view.View;

/**
 * Opens a view's context menu anchored at a point, so the menu appears beside the touched
 * control instead of as a centred dialog. The items come from the view's
 * OnCreateContextMenuListener.
 */
public class ContextMenuHelper {

    /**
     * Needs API 24 (View.showContextMenu(float, float)).
     *
     * @return true if the menu was shown
     */
    public static boolean show(View view, float x, float y) {
        return view.showContextMenu(x, y);
    }
}
