package com.drabetro.mobile.activity.tab;

import android.app.Activity;

/**
 * The tab main screen; filled by the main-screen step.
 */
public class DrabeTroTabActivity extends Activity {
}
