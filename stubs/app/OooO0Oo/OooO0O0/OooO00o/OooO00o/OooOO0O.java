/*
 * Stand-in for the runtime-permission helper of a utility library, under the name the code calls.
 * OooOo00 tells whether permissions are granted; OooOoO0 makes a request, OooOOO sets its
 * callback, and OooOoOO asks the system for real through PermissionActivity, a transparent
 * activity of its own, then calls back with what was granted or denied.
 */
package OooO0Oo.OooO0O0.OooO00o.OooO00o;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class OooOO0O {

	public interface OooO0O0_2 {
		void OooO00o(List<String> permissionsGranted);

		void OooO0O0(List<String> permissionsDeniedForever, List<String> permissionsDenied);
	}

	private static OooOO0O pending;

	private final String[] permissions;
	private OooO0O0_2 callback;

	private OooOO0O(String[] permissions) {
		this.permissions = permissions;
	}

	public static boolean OooOo00(String... permissions) {
		Application app = ActivityThread.currentApplication();
		for (String permission : permissions) {
			if (app.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static OooOO0O OooOoO0(String... permissions) {
		return new OooOO0O(permissions);
	}

	public OooOO0O OooOOO(OooO0O0_2 callback) {
		this.callback = callback;
		return this;
	}

	public void OooOoOO() {
		pending = this;
		Application app = ActivityThread.currentApplication();
		app.startActivity(new Intent(app, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static class PermissionActivity extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestPermissions(pending.permissions, 1);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			OooOO0O request = pending;
			pending = null;
			List<String> granted = new ArrayList<>();
			List<String> denied = new ArrayList<>();
			List<String> deniedForever = new ArrayList<>();
			for (String permission : request.permissions) {
				if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
					granted.add(permission);
				} else {
					denied.add(permission);
					if (!shouldShowRequestPermissionRationale(permission)) {
						deniedForever.add(permission);
					}
				}
			}
			finish();
			if (denied.isEmpty()) {
				request.callback.OooO00o(granted);
			} else {
				request.callback.OooO0O0(deniedForever, denied);
			}
		}
	}
}
