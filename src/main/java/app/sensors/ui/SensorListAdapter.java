/*
 * Drives the sensor list. The constructor registers with the SensorHub singleton for index
 * updates, takes its list of enabled sensors and converts two spacing dimensions to pixels. Each
 * item's order is its view type, which picks the layout and holder class in onCreateViewHolder,
 * and onBindViewHolder sets margins before handing the item to the holder. Holders report toggles
 * back through onItemChanged, which redraws the whole list, while the hub reports single rows
 * through onIndexChanged; reload swaps in a fresh list from the hub.
 */
package app.sensors.ui;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ads2.SensorHub;
import app.sensors.InfoItem;
import com.rennenia.sensors.R;
import com.rennenia.sensors.activity.MainActivity;

import java.util.ArrayList;

public abstract class SensorListAdapter extends RecyclerView.Adapter implements SensorHub.IndexListener, ItemClickListener {
    /**
     * The list is untyped, so every use casts its entries to InfoItem, and a non-InfoItem entry
     * would throw ClassCastException there.
     */
    private ArrayList items;
    private Activity activity;
    /**
     * The initial 1 is replaced in the constructor by the 10dp dimension in pixels.
     */
    private int topSpacing = 1;
    private int spacing;
    public SensorListAdapter(MainActivity activity) {
        SensorHub hub = SensorHub.getInstance(activity);
        hub.setIndexListener(this);
        this.items = hub.getEnabledSensors(activity);
        this.topSpacing = activity.getResources().getDimensionPixelSize(R.dimen._10dp);
        this.spacing = activity.getResources().getDimensionPixelSize(R.dimen._2_5dp);

        this.activity = activity;
    }

    @NonNull
    @Override
    public SensorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cases are in no numeric order and default sits among them; Java matches by value, so
        // any type not listed, such as 7, gets the plain SensorViewHolder with item_sensor.
        switch (viewType) {
            case 0:
                View graphView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_graph, parent, false);
                return new ChartViewHolder(graphView, this, activity);

            case 2:
                View locationView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sensor_chart, parent, false);
                return new SensorChartViewHolder(locationView, this, activity);

            case 1:
                View linAccGraphView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_graph_gyroscope, parent, false);
                // Order 1 items must be AccelerometerInfo because XYZChartViewHolder casts to it;
                // this holder takes no activity and shows no permission labels.
                return new XYZChartViewHolder(linAccGraphView, this);

            case 11:
                View audioGraphView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_graph_mic_2, parent, false);
                // Order 11 items must be NoiseLevelInfo.
                return new MultiChartViewHolder(audioGraphView, this, activity);

            default:
                View sensorView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sensor, parent, false);
                return new SensorViewHolder(sensorView, this);

            case 6:
                View internalStorageView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_three_column_list, parent, false);
                // Type 6 rows must hold InternalStorageInfo for ValueListViewHolder's cast.
                return new ValueListViewHolder(internalStorageView, this, activity);

            case 12:
                View externalStorageView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_three_column_list, parent, false);
                return new SensorTwoValueViewHolder(externalStorageView, this, activity);

            case 3:
                View batteryView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sensor_additional_two, parent, false);
                return new SensorTextViewHolder(batteryView, this);

            case 5:
                View infoLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sensor_info, parent, false);
                return new SensorInfoViewHolder(infoLayout, this);

            case 4:
                View deviceView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sensor_text, parent, false);
                // Order 4 items must be DeviceInfo, which SingleTextViewHolder casts to.
                return new SingleTextViewHolder(deviceView, this);
        }
    }

    public void bindItem(@NonNull SensorViewHolder holder, int position) {
        // Fresh params are copied from the current size on each bind and every margin is set
        // below, so a recycled holder never keeps the margins of the position it last showed.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(holder.itemView.getLayoutParams());
        // With three items, row 0 gets topSpacing above and nothing below, row 1 gets spacing
        // above only, and row 2 gets spacing above and below; a single item gets topSpacing above
        // and spacing below because position 0 is also the last.
        layoutParams.topMargin = position == 0 ? topSpacing : spacing;
        layoutParams.leftMargin = spacing;
        layoutParams.rightMargin = spacing;
        layoutParams.bottomMargin = position == items.size() - 1 ? spacing : 0;
        holder.itemView.setLayoutParams(layoutParams);
        if (((InfoItem)items.get(position)).getTitle().equals("Światło")) {
            Log.d("KURWABIEDNA", "onBindViewHolder: " + ((InfoItem)items.get(position)).getTitle());
            Log.d("KURWABIEDNA", "onBindViewHolder: " + ((InfoItem)items.get(position)).getHeader());
        }
        holder.bind((InfoItem)this.items.get(position));
    }

    public void reload(Activity activity) {
        this.items = SensorHub.getInstance(activity).getEnabledSensors(activity);
        // A new list can change every row's order and the item count, so the whole data set is
        // invalidated.
        notifyDataSetChanged();
    }

    @Override
    public void onItemChanged(InfoItem item) {
        // A plot or log toggle changes which sections a row shows; the whole list is redrawn
        // because the item's position is not passed.
        notifyDataSetChanged();
    }

    @Override
    public void onIndexChanged(int position) {
        // Hub-driven update for one row; position must index the same list this adapter holds.
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The order value is the view type, so recycled holders are shared only between items with
        // the same order.
        return ((InfoItem)this.items.get(position)).getOrder();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder created above extends SensorViewHolder, so this cast holds for all view
        // types.
        bindItem((SensorViewHolder) holder, position);
    }
}
