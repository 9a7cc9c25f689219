/*
 * Edge-to-edge and status bar support. The installers put an inset listener on the activity's
 * content view, and when insets arrive the static handlers record the status bar height, set the
 * view's padding and return WindowInsetsCompat.CONSUMED. Popup mode adds or recolors a
 * status_bar-tagged View of that height in the decor view; otherwise any such view there is
 * hidden. The height and the insetsApplied flag are static and shared by every activity, and
 * ensureStatusBarView creates a new bar view only after some inset pass has run.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class StatusBarHelper {
	/**
	 * Top of the status bar inset from the most recent inset pass; 0 until one runs.
	 */
	private static int statusBarHeight;
	/**
	 * Set by either inset handler; until then ensureStatusBarView will not create a bar view,
	 * because no height is known.
	 */
	private static boolean insetsApplied = false;

	public static WindowInsetsCompat clearInsetPadding(View view, WindowInsetsCompat insets) {
		WindowInsetsCompat safe;
		// With no platform insets wrapped, the view and static state are left untouched and
		// CONSUMED is returned.
		if (insets.toWindowInsets() == null) {
			safe = WindowInsetsCompat.CONSUMED;
		} else {
			safe = WindowInsetsCompat.toWindowInsetsCompat(insets.toWindowInsets());
			int typeMask = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime();
			insets.getInsets(typeMask);

			statusBarHeight = safe.getInsets(WindowInsetsCompat.Type.statusBars()).top;
			insetsApplied = true;
			// Padding is zeroed so content draws behind the system bars.
			view.setPadding(0, 0, 0, 0);
			safe = WindowInsetsCompat.CONSUMED;
		}
		return safe;
	}

	public static WindowInsetsCompat applyStatusBarInsets(boolean isPopup, Activity activity, int color, View view, WindowInsetsCompat insets) {
		WindowInsetsCompat safe;
		if (insets.toWindowInsets() == null) {
			safe = WindowInsetsCompat.CONSUMED;
		} else {
			safe = WindowInsetsCompat.toWindowInsetsCompat(insets.toWindowInsets());
			int typeMask = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime();
			// The mask also includes the display cutout and IME, so the padding clears the
			// keyboard too; e.g. a top bar of 63 and a bottom bar of 126 give padding (0, 63, 0,
			// 126).
			Insets padding = insets.getInsets(typeMask);

			statusBarHeight = safe.getInsets(WindowInsetsCompat.Type.statusBars()).top;
			insetsApplied = true;

			// Popup mode draws a colored bar of the recorded height in the decor view; otherwise
			// an existing tagged bar there is hidden, not removed.
			if (isPopup) {
				ensureStatusBarView(activity.getWindow(), color, true, statusBarHeight);
			} else {
				Window window = activity.getWindow();
				ViewGroup decor = (ViewGroup) window.getDecorView();
				View bar = findViewByTag(decor, "status_bar");
				if (bar != null) {
					bar.setVisibility(View.GONE);
				}
			}

			view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
			safe = WindowInsetsCompat.CONSUMED;
		}
		return safe;
	}

	/**
	 * Nothing is padded here; the work happens when the system dispatches insets to the installed
	 * StatusBarInsetsListener.
	 */
	public static void applyEdgeToEdge(Activity activity, int color, boolean isPopup) {
		View content = activity.findViewById(android.R.id.content);
		if (content != null) {
			content.setBackgroundColor(color);
			ViewCompat.setOnApplyWindowInsetsListener(content, new StatusBarInsetsListener(isPopup, activity, color));
		}
	}

	public static void applyLayoutEdgeToEdge(Activity activity, int color) {
		View content = activity.findViewById(android.R.id.content);
		if (content != null) {
			content.setBackgroundColor(color);
			ViewCompat.setOnApplyWindowInsetsListener(content, new PaddingInsetsListener());
		}
	}

	/**
	 * Reuses a tagged bar by making it visible and recoloring it, without changing its height.
	 * With no bar and no inset pass yet, it returns null. Popup mode searches the decor view,
	 * otherwise the content view.
	 */
	public static View ensureStatusBarView(Window window, int color, boolean isPopup, int height) {
		ViewGroup parent;
		if (isPopup) {
			parent = (ViewGroup) window.getDecorView();
		} else {
			parent = (ViewGroup) window.findViewById(android.R.id.content);
		}
		View view = findViewByTag(parent, "status_bar");
		if (view != null) {
			if (view.getVisibility() == View.GONE) {
				view.setVisibility(View.VISIBLE);
			}
			view.setBackgroundColor(color);
			return view;
		}
		if (insetsApplied) {
			View newView = createStatusBarView(window.getContext(), color, height);
			parent.addView(newView);
			return newView;
		}
		return view;
	}

	private static View createStatusBarView(Context context, int color, int height) {
		View v = new View(context);
		// Full width; height is the status bar inset.
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		v.setBackgroundColor(color);
		v.setTag("status_bar");
		return v;
	}

	/**
	 * Below API 30 nothing changes; otherwise the status bar icons are set to their light
	 * appearance for a dark background.
	 */
	public static void enableEdgeToEdge(ComponentActivity activity) {
		if (Build.VERSION.SDK_INT >= 30) {
			androidx.activity.EdgeToEdge.enable(activity);
			WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		}
	}

	/**
	 * Checks direct children only, not deeper descendants, and returns the first match.
	 */
	private static View findViewByTag(ViewGroup group, String tag) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (tag.equals(child.getTag())) {
				return child;
			}
		}
		return null;
	}

	public static void setContentBackground(Activity activity, int color) {
		View content = activity.findViewById(android.R.id.content);
		if (content != null) content.setBackgroundColor(color);
	}
}
