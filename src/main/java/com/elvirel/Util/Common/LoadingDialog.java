/*
 * A loading dialog in the app's custom theme with an optional title that setMessage fills in and
 * shows.
 */
package com.elvirel.Util.Common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvirel.R;

public class LoadingDialog extends Dialog {

    private TextView titleView;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
    }

    public void setMessage(String title) {
        // titleView is set in onCreate, which runs when the dialog is first shown, so messages set
        // before that are ignored.
        if (titleView != null) {
            titleView.setText(title.trim());
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        titleView = (TextView) findViewById(R.id.loading_dialog_title);
    }

}
