/*
 * Sets the status bar colour of an activity's window and switches its light-bar bit.
 */
package app.magnifier.feature.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarHelper {

	/** Colours the status bar; lightBar asks for dark icons on it. */
	public static void setStatusBarColor(Activity activity, int color, boolean lightBar) {
		Window window = activity.getWindow();
		// The window must draw the system bar backgrounds for setStatusBarColor to take effect.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
		View decor = window.getDecorView();
		int flags = decor.getSystemUiVisibility();
		// Only the light-status-bar bit changes; other visibility flags already set are kept.
		decor.setSystemUiVisibility(lightBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}
}
