/*
 * Fan-out DataListener: keeps one SensorHub.DataListener per Integer id in a HashMap and forwards
 * each onDataReady item to every stored non-null listener. Registering an id again replaces its
 * listener, and delivery order follows HashMap iteration, so it is unspecified.
 */
package app.ads2;

import app.sensors.InfoItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ListenerRegistry implements SensorHub.DataListener {


	private HashMap listeners = new HashMap();

	public void register(Integer id, SensorHub.DataListener listener) {
		if (listeners.containsKey(id))
			listeners.remove(id);
		listeners.put(id, listener);
	}

	@Override
	public void onDataReady(InfoItem item) {
		Iterator i = listeners.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			if (entry.getValue() != null) {
				SensorHub.DataListener listener = (SensorHub.DataListener) entry.getValue();
				listener.onDataReady(item);
			}
		}
	}
}
