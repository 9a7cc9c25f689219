/*
 * Single-method hook that starts ads for a given Context.
 */
package app.ads2;

import android.content.Context;

public interface AdStarter {
	void start(Context ctx);
}
