/*
 * An EditText that always starts as a password field with masked input. It also offers a thin
 * wrapper for adding text watchers.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 密码输入框：输入内容以圆点显示。
 */
public class EditPasswordView extends EditText {

    public EditPasswordView(Context context) {
        this(context, null);
    }

    public EditPasswordView(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the platform EditText look that the two-argument EditText
        // constructor would apply.
        super(context, attrs, android.R.attr.editTextStyle);
        // The password variation only takes effect together with the text class, so both flags are
        // set.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /** 监听输入变化 */
    public void addTextWatcher(TextWatcher watcher) {
        addTextChangedListener(watcher);
    }
}
