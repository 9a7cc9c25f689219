/*
 * Insets listener that delegates to StatusBarHelper.clearInsetPadding, which records the status
 * bar height, zeroes the view's padding and returns consumed insets.
 */
package app.ads2;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class PaddingInsetsListener
    implements OnApplyWindowInsetsListener {
  public PaddingInsetsListener() {
  }

  @Override
  public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      return StatusBarHelper.clearInsetPadding(view, insets);
  }
}
