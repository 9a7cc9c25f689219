package app.sidemenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of the side menu header (layout side_menu_header), filled by BaseActivity.
 */
public class SideMenuHeaderViewHolder {
    public View container;
    public TextView title;
    public ImageView icon;
}
