package com.valnevex.guard.ui.setting;

import android.app.Activity;

// A plain screen: nothing in the code says what it holds; its label names it.
public class SettingActivity extends Activity {
}
