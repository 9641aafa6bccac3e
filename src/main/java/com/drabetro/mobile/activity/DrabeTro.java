package com.drabetro.mobile.activity;

import android.app.Application;

/**
 * The application object.
 */
public class DrabeTro extends Application {
}
