/*
 * Offers four travel-class choices and returns the tapped one to the caller. Each option view
 * sends a name string and a type string, both read from string resources, in a fresh result
 * intent, and then the screen closes.
 */
package com.elvirel.Activity.Class;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elvirel.R;

public class ClassActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This method setup all listener.
     */
    private void setupListeners() {
        findViewById(R.id.txt_class_options1).setOnClickListener(this);
        findViewById(R.id.txt_class_options2).setOnClickListener(this);
        findViewById(R.id.txt_class_options3).setOnClickListener(this);
        findViewById(R.id.txt_class_options4).setOnClickListener(this);
    }

    /**
     * This method sends the result back to the calling activity.
     *
     * @param className selected class name
     * @param classType selected class type
     */
    private void returnResult(String className, String classType) {
        // A new intent is built, so the caller receives only these two extras and nothing from the
        // launching intent.
        Intent i = new Intent();
        i.putExtra("ClassName", className);
        i.putExtra("ClassType", classType);
        setResult(RESULT_OK, i);
        // finish comes after setResult so the result is in place when the activity closes.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through to default, which returns nothing and leaves the screen
        // open.
        switch (v.getId()) {
            case R.id.txt_class_options1:
                returnResult(getResources().getString(R.string.class_options1), getResources().getString(R.string.class_options1Type));
                break;
            case R.id.txt_class_options2:
                returnResult(getResources().getString(R.string.class_options2), getResources().getString(R.string.class_options2));
                break;
            case R.id.txt_class_options3:
                returnResult(getResources().getString(R.string.class_options3), getResources().getString(R.string.class_options3Type));
                break;
            case R.id.txt_class_options4:
                returnResult(getResources().getString(R.string.class_options4), getResources().getString(R.string.class_options4));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);
        // Listeners are attached after setContentView, because the option views come from that
        // layout.
        setupListeners();
    }

}
