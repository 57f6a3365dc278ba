/*
 * Shows one static layout as a screen and keeps no state across recreations.
 */
package com.valnevex.guard.screens;

import android.app.Activity;
import android.os.Bundle;

import com.waver.butler.R;

public class StaticPageActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout resource is inflated here and becomes this screen's only content.
		setContentView(R.layout.ic_com_valnevex_guard_vhiozb1_activity_qfread3);
	}
}
