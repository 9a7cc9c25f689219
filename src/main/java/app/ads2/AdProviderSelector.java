/*
 * Strategy that picks which AdProvider to use for a given Context.
 */
package app.ads2;

import android.content.Context;

public interface AdProviderSelector {
	AdProvider selectProvider(Context ctx);
}
