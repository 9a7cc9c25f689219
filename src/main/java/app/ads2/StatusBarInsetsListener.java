package app.ads2;

import android.app.Activity;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Passes inset handling to StatusBarHelper; the isPopup flag chooses whether the tagged status
 * bar view is drawn.
 */
public final class StatusBarInsetsListener
    implements OnApplyWindowInsetsListener {
  public final boolean isPopup;
  public final Activity activity;
  public final int color;

  public StatusBarInsetsListener(boolean isPopup, Activity activity, int color) {
    this.isPopup = isPopup;
    this.activity = activity;
    this.color = color;
  }

  @Override
  public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      return StatusBarHelper.applyStatusBarInsets(this.isPopup, this.activity, this.color, view, insets);
  }
}
