/*
 * Shows a single static layout when created; no input handling or data loading happens here.
 */
package com.valnevex.guard.pages;

import android.app.Activity;
import android.os.Bundle;

import com.waver.butler.R;

public class PlainInfoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the layout resource and makes it this screen's entire content.
		setContentView(R.layout.ic_com_valnevex_guard_zlegda0_activity_iqstmb1);
	}
}
