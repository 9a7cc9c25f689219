/*
 * AdStarter whose start call does nothing with the given Context.
 */
package app.ads2;

import android.content.Context;

public class NoOpAdStarter implements AdStarter {
	@Override public void start(Context ctx) { /* no-op */ }
}
