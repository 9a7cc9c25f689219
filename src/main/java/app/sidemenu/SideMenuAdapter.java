package app.sidemenu;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rennenia.sensors.R;

/**
 * List adapter of the side menu. Rows follow the keys of the SparseArray in ascending order; a
 * click on a row calls onItemClick with that row's key.
 */
public class SideMenuAdapter extends BaseAdapter {
    private final Context context;
    private final SparseArray<SideMenuItem> items;

    @SuppressWarnings("unchecked")
    public SideMenuAdapter(Context context, SparseArray items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Called with the key of the clicked row. Subclasses act on it.
     */
    public void onItemClick(int id) {
    }

    public void addItem(int id, SideMenuItem item) {
        items.put(id, item);
        notifyDataSetChanged();
    }

    /**
     * Drops the entry with this key.
     */
    public void removeItem(int id) {
        items.remove(id);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SideMenuItem getItem(int position) {
        return items.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return items.keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.side_menu_item, parent, false);
        SideMenuItem item = getItem(position);
        final int id = items.keyAt(position);
        ((ImageView) view.findViewById(R.id.side_menu_item_icon)).setImageResource(item.getIconRes());
        ((TextView) view.findViewById(R.id.side_menu_item_title)).setText(item.getTitle());
        // promo entries get their own background so they stand out
        view.setBackgroundColor(item.isPromo() ? ContextCompat.getColor(context, R.color.side_menu_promo_background) : Color.TRANSPARENT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(id);
            }
        });
        return view;
    }
}
