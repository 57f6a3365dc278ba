package com.valnevex.guard.ui.function.svideo.ui;

import android.app.Activity;

// A plain screen: nothing in the code says what it holds; its label names it.
public class VideoCleanActivity extends Activity {
}
