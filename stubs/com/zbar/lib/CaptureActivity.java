package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for ZBar's CaptureActivity, the QR code scanner. There is no camera here: the screen
 * only says that scanning needs one.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Never sets a result, so startActivityForResult callers get RESULT_CANCELED.
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("扫描需要摄像头");
        setContentView(text);
    }
}
