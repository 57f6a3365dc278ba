/*
 * Every tab click builds a fresh page and replaces whatever fills page_container, so the old page
 * is destroyed and its receivers go with it.
 */
package com.valnevex.guard.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.magnifier.BatteryFragment;
import app.magnifier.HomeFragment;
import app.magnifier.WeatherFragment;

import com.waver.butler.R;

// The launcher: a page container and three tabs, home first.
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.tab_home).setOnClickListener(this);
		findViewById(R.id.tab_battery).setOnClickListener(this);
		findViewById(R.id.tab_weather).setOnClickListener(this);
		// After recreation the fragment manager restores the shown page itself, and adding home
		// again would replace it.
		if (savedInstanceState == null) {
			showPage(new HomeFragment());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tab_home) {
			showPage(new HomeFragment());
		} else if (v.getId() == R.id.tab_battery) {
			showPage(new BatteryFragment());
		} else {
			// Any other clicked view, not only tab_weather, opens the weather page.
			showPage(new WeatherFragment());
		}
	}

	private void showPage(Fragment page) {
		// The commit runs asynchronously: the new page is in place only after the main looper
		// runs, which is why the tests idle after each click.
		getSupportFragmentManager().beginTransaction().replace(R.id.page_container, page).commit();
	}
}
