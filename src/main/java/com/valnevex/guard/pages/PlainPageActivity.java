/*
 * Presents one fixed layout as a screen, with no fields or behaviour beyond creation.
 */
package com.valnevex.guard.pages;

import android.app.Activity;
import android.os.Bundle;

import com.waver.butler.R;

public class PlainPageActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The superclass must be called so Android can finish setting up the activity.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ic_com_valnevex_guard_zlegda0_activity_xchdte4);
	}
}
