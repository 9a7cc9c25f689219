/*
 * Banner handler whose prepare and attachBanner do nothing and whose isEnabled always returns
 * false.
 */
package app.ads2;

import android.content.Context;
import android.widget.RelativeLayout;

public class NoOpAdBannerHandler implements AdBannerHandler {
	@Override public void prepare(Context ctx) { /* no-op */ }
	@Override public void attachBanner(Context ctx, RelativeLayout layout) { /* no-op */ }
	@Override public boolean isEnabled() { return false; }
}
