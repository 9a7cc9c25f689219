/*
 * Contract for banner ads: preparing them, attaching a banner to a layout, and reporting
 * enablement.
 */
package app.ads2;

import android.content.Context;
import android.widget.RelativeLayout;

public interface AdBannerHandler {
	void prepare(Context ctx);
	void attachBanner(Context ctx, RelativeLayout layout);
	boolean isEnabled();
}
