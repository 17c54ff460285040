package com.elvirel.Activity.Help;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elvirel.R;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.permission.PermissionConstants;
import com.elvirel.Util.permission.PermissionHelper;

/**
 * Screen showing the support phone number and email, each with a tap target that opens the dialer
 * or a mail app.
 */
public class ContactUsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Views are looked up by id, so this must run after setContentView. Any exception is only
     * printed, and the remaining setup steps are skipped.
     */
    private void setupViews() {
        try {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getResources().getString(R.string.menu_help_contact));

            // PHONE AND EMAIL
            ((TextView) findViewById(R.id.txt_help_number)).setText(CommonUtils.SUPPORT_PHONE);
            ((TextView) findViewById(R.id.txt_help_email)).setText(CommonUtils.SUPPORT_EMAIL);
            findViewById(R.id.img_help_call).setOnClickListener(this);
            findViewById(R.id.img_help_mail).setOnClickListener(this);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Asking for permission is asynchronous, so the call attempt below does not wait for the
     * answer. A grant that arrives later reaches onRequestPermissionsResult, which calls
     * startCall.
     */
    private void dialPhone(){
        PermissionHelper permissionHelper = new PermissionHelper(ContactUsActivity.this);
        if (permissionHelper.needsRuntimePermission()){
            permissionHelper.checkPermission(PermissionConstants.PermissionGroup.PHONE_CALL);
        }
        startCall();
    }

    /*
    method to start calling phone number
    */
    private void startCall(){
        // ACTION_CALL dials directly and needs the phone-call permission. Without it, or with no
        // app to place the call, startActivity throws, which is only logged here.
        try{
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + CommonUtils.SUPPORT_PHONE));
            startActivity(callIntent);
        } catch (SecurityException | ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    private void sendEmail(){
        // ACTION_SENDTO with a mailto: URI is answered only by email apps and needs no permission.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + CommonUtils.SUPPORT_EMAIL));
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
    * method to go back to parent activity
    */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition override follows super.onBackPressed so it replaces the default exit
        // animation.
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
        finish();
    }

    /*
    * method to handle what happened after each view item clicked or tapped
    */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_help_call:
                dialPhone();
                break;
            case R.id.img_help_mail:
                sendEmail();
                break;
        }
    }

    /*
    * method to do the initial job of activity after being created
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_contactus);
        setupViews();
    }

    /*
    * method to control actionbar menu item taps
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in setupViews is routed through onBackPressed so it gets
                // the same exit animation.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 3: // PHONE CALL PERMISION
                // The call is started only when every entry in grantResults is PERMISSION_GRANTED.
                boolean permissionGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                        break;
                    }
                }
                // finally start call after granted permission
                if (permissionGranted){ // phone permission granted, make a phone call
                    startCall();
                }
                break;
        }
    }

}
