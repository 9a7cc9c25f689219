/*
 * Selector that returns GMS for every Context, never reading it.
 */
package app.ads2;

import android.content.Context;

public class DefaultAdProviderSelector implements AdProviderSelector {
	@Override
	public AdProvider selectProvider(Context ctx) {
		return AdProvider.GMS;
	}
}
