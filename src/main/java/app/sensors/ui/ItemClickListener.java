/*
 * Callback a holder fires after a toggle changes an item's state.
 */
package app.sensors.ui;

import app.sensors.InfoItem;

public interface ItemClickListener {
    void onItemChanged(InfoItem item);
}
