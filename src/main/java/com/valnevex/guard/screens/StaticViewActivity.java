/*
 * Displays a single static layout as a screen, with no logic beyond inflating it.
 */
package com.valnevex.guard.screens;

import android.app.Activity;
import android.os.Bundle;

import com.waver.butler.R;

public class StaticViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the resource into the window and replaces any earlier content.
		setContentView(R.layout.ic_com_valnevex_guard_vhiozb1_activity_jsoxqe4);
	}
}
