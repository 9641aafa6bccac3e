package com.drabetro.mobile.activity;

import android.app.Activity;

/**
 * The main screen with the side menus; filled by the main-screen step.
 */
public class DrabeTroActivity extends Activity {
}
