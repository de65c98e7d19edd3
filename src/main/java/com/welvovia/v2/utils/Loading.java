/*
 * A dialog in the MyProgressDialog style that shows the loading layout, whose wait text setMsg can
 * change.
 */
package com.welvovia.v2.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.welvovia.v2.R;

public class Loading extends Dialog {
    private TextView txt_info;
    public Loading(Context context) {
        super(context, R.style.MyProgressDialog);
        setContentView(R.layout.loading);
        txt_info = findViewById(R.id.txt_wait);
    }

    public void setMsg(String msg) {
        if (txt_info != null) {
            txt_info.setText(msg);
        }
    }
}
