package com.elvirel.Activity.Miles;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvirel.Activity.Common.WebviewActivity;
import com.elvirel.Model.Miles.RequestMilesAdd;
import com.elvirel.Model.Miles.ResponseMilesAdd;
import com.elvirel.R;
import com.elvirel.Services.ffp.FfpMilesStore;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Links a frequent flyer account. The program comes from MilesSearchActivity; the member then logs
 * in to it (OptStatus 1, one choice per ProgramOpt_tbl row) or, where ManualStatus is 1, enters the
 * membership, tier (UserTierActivity) and miles per ProgramMiles_tbl type by hand. The accounts the
 * server returns replace their local rows and RESULT_OK goes back to the caller.
 */
public class MilesAddActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "MilesAddActivity";

    private AppPreferences session;
    private RequestManager requestManager;
    private DatabaseHelper database;
    private LoadingDialog loadingDialog;
    private ApiRequest request;

    private String programCode = "", tierCode = "", optCode = "", signupLink = "", forgotPasswordLink = "";
    private boolean manualEntry = false;

    private void initViews() {
        try {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ElvirelApplication application = (ElvirelApplication) getApplication();
            session = application.getPreferences();
            requestManager = application.getCacheDatabase();
            database = application.getDatabase();
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);

            findViewById(R.id.txt_milesadd_program).setOnClickListener(this);
            findViewById(R.id.txt_milesadd_tier).setOnClickListener(this);
            findViewById(R.id.txt_milesadd_forgot).setOnClickListener(this);
            findViewById(R.id.txt_milesadd_signup).setOnClickListener(this);
            findViewById(R.id.btn_milesadd_submit).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the form for the program picked in MilesSearchActivity: one login choice per option row
     * when OptStatus is 1, a hand-entry choice and a field per miles type when ManualStatus is 1.
     * The choice list shows only when there is more than one.
     */
    private void showProgram(Intent data) {
        programCode = data.getStringExtra("ProgramCode");
        tierCode = "";
        signupLink = data.getStringExtra("SignupLink");
        forgotPasswordLink = data.getStringExtra("ForgotPasswordLink");
        ((TextView) findViewById(R.id.txt_milesadd_program)).setText(data.getStringExtra("ProgramName"));
        ((TextView) findViewById(R.id.txt_milesadd_tier)).setText("");
        setHint(R.id.edt_milesadd_username, data.getStringExtra("UsernamePlaceholder"), R.string.mt_milesadd_username);
        setHint(R.id.edt_milesadd_password, data.getStringExtra("PasswordPlaceholder"), R.string.mt_milesadd_password);
        findViewById(R.id.txt_milesadd_signup).setVisibility(isEmpty(signupLink) ? View.GONE : View.VISIBLE);
        findViewById(R.id.txt_milesadd_forgot).setVisibility(isEmpty(forgotPasswordLink) ? View.GONE : View.VISIBLE);

        RadioGroup modes = (RadioGroup) findViewById(R.id.rg_milesadd_mode);
        LinearLayout milesFields = (LinearLayout) findViewById(R.id.li_milesadd_miles);
        modes.setOnCheckedChangeListener(null);
        modes.removeAllViews();
        milesFields.removeAllViews();

        database.openDatabase(true);
        try {
            database.beginTransaction();
            if (data.getIntExtra("OptStatus", 0) == 1) {
                Cursor cursor = database.queryCursor("SELECT OptCode,OptValue FROM ProgramOpt_tbl WHERE ProgramCode=?", new String[]{programCode});
                if (cursor != null) {
                    do {
                        addMode(modes, cursor.getString(cursor.getColumnIndex("OptValue")), cursor.getString(cursor.getColumnIndex("OptCode")));
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            if (data.getIntExtra("ManualStatus", 0) == 1) {
                addMode(modes, getString(R.string.mt_milesadd_manual), null);
                Cursor cursor = database.queryCursor("SELECT MileId,MileName FROM ProgramMiles_tbl WHERE ProgramCode=?", new String[]{programCode});
                if (cursor != null) {
                    do {
                        // The tag carries MileId, sent back as the "at" of the miles entry.
                        EditText field = new EditText(this);
                        field.setHint(cursor.getString(cursor.getColumnIndex("MileName")));
                        field.setInputType(InputType.TYPE_CLASS_NUMBER);
                        field.setTag(cursor.getString(cursor.getColumnIndex("MileId")));
                        milesFields.addView(field);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        database.closeDatabase();

        // A program that names no way in is logged in to with username and password.
        if (modes.getChildCount() == 0) {
            addMode(modes, getString(R.string.mt_milesadd_login), "");
        }
        modes.setVisibility(modes.getChildCount() > 1 ? View.VISIBLE : View.GONE);
        modes.setOnCheckedChangeListener(this);
        modes.check(modes.getChildAt(0).getId());
    }

    /**
     * A null code marks the hand-entry choice; any other code is the login option sent as Exp.
     */
    private void addMode(RadioGroup modes, String label, String code) {
        RadioButton button = new RadioButton(this);
        button.setId(View.generateViewId());
        button.setText(label);
        button.setTag(code);
        modes.addView(button);
    }

    private void setHint(int fieldId, String hint, int defaultHint) {
        ((EditText) findViewById(fieldId)).setHint(isEmpty(hint) ? getString(defaultHint) : hint);
    }

    private boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private String textOf(int fieldId) {
        return ((EditText) findViewById(fieldId)).getText().toString().trim();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String code = (String) findViewById(checkedId).getTag();
        manualEntry = code == null;
        optCode = manualEntry ? "" : code;
        findViewById(R.id.li_milesadd_login).setVisibility(manualEntry ? View.GONE : View.VISIBLE);
        findViewById(R.id.li_milesadd_manual).setVisibility(manualEntry ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks the form, then posts RequestMilesAdd. Login sends the program username and password;
     * hand entry sends ManualStatus 1 with the membership, tier, expiry and the miles typed in.
     */
    private void addAccount() {
        if (programCode.isEmpty()) {
            CommonUtils.showAlertDialog(this, getString(R.string.mt_milesadd_error_program), true);
            return;
        }

        RequestMilesAdd milesAdd = new RequestMilesAdd();
        milesAdd.setFFPProgramCode(programCode);
        if (manualEntry) {
            if (textOf(R.id.edt_milesadd_membership).isEmpty() || tierCode.isEmpty()) {
                CommonUtils.showAlertDialog(this, getString(R.string.mt_milesadd_error_manual), true);
                return;
            }
            milesAdd.setManualStatus(1);
            milesAdd.setMembershipNumber(textOf(R.id.edt_milesadd_membership));
            milesAdd.setFirstName(textOf(R.id.edt_milesadd_firstname));
            milesAdd.setLastName(textOf(R.id.edt_milesadd_lastname));
            milesAdd.setTierCode(tierCode);
            milesAdd.setExpiryDate(textOf(R.id.edt_milesadd_expiry));

            List<RequestMilesAdd.NewMilesInfo> milesInfo = new ArrayList<>();
            LinearLayout milesFields = (LinearLayout) findViewById(R.id.li_milesadd_miles);
            for (int i = 0; i < milesFields.getChildCount(); i++) {
                EditText field = (EditText) milesFields.getChildAt(i);
                String value = field.getText().toString().trim();
                if (!value.isEmpty()) {
                    RequestMilesAdd.NewMilesInfo info = milesAdd.new NewMilesInfo();
                    info.setat(Integer.parseInt((String) field.getTag()));
                    info.setval(Double.parseDouble(value));
                    milesInfo.add(info);
                }
            }
            milesAdd.setMilesInfo(milesInfo);
        } else {
            if (textOf(R.id.edt_milesadd_username).isEmpty() || textOf(R.id.edt_milesadd_password).isEmpty()) {
                CommonUtils.showAlertDialog(this, getString(R.string.mt_milesadd_error_login), true);
                return;
            }
            milesAdd.setFFPUsername(textOf(R.id.edt_milesadd_username));
            milesAdd.setFFPPassword(textOf(R.id.edt_milesadd_password));
            if (!optCode.isEmpty()) {
                milesAdd.setExp(optCode);
            }
        }

        loadingDialog.show();
        request = new ApiRequest("api/AddFFP", session.getUserAuthToken(), new Gson().toJson(milesAdd), requestManager, TAG, ResponseMilesAdd.class, new ApiCallback() {
            @Override
            public void onSuccess(final Object response) {
                if (!request.isCanceled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveAccounts((ResponseMilesAdd) response);
                        }
                    });
                }
            }

            @Override
            public void onError(final CommonUtils.ResultStatus status) {
                if (!request.isCanceled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.cancel();
                            String err;
                            if (status == CommonUtils.ResultStatus.CONNECTION) {
                                err = getString(R.string.error_connection);
                            } else if (status == CommonUtils.ResultStatus.AUTH_ERROR) {
                                err = getString(R.string.error_auth);
                            } else {
                                err = getString(R.string.mt_milesadd_error_failed);
                            }
                            CommonUtils.showAlertDialog(MilesAddActivity.this, err, true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the returned accounts are replaced (saveMiles with updateOnly), so the other stored
     * accounts stay. isMilesChanged makes the Miles tab reload when it is next shown.
     */
    private void saveAccounts(ResponseMilesAdd response) {
        loadingDialog.cancel();
        if (response.getFFPResponse() != null && response.getFFPResponse().size() > 0
                && new FfpMilesStore(this, database).saveMiles(response.getFFPResponse(), null, session, true, "MilesAdd") == CommonUtils.ResultStatus.SUCCESS) {
            CommonUtils.isMilesChanged = true;
            setResult(RESULT_OK);
            onBackPressed();
        } else {
            CommonUtils.showAlertDialog(this, getString(R.string.mt_milesadd_error_failed), true);
        }
    }

    private void openLink(int title, String url) {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("WebviewTitle", getString(title));
        intent.putExtra("WebviewUrl", url);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_milesadd_program:
                startActivityForResult(new Intent(this, MilesSearchActivity.class), 105);
                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                break;

            case R.id.txt_milesadd_tier:
                // Tiers belong to a program, so the picker opens only once one is chosen.
                if (programCode.isEmpty()) {
                    CommonUtils.showAlertDialog(this, getString(R.string.mt_milesadd_error_program), true);
                } else {
                    Intent intent = new Intent(this, UserTierActivity.class);
                    intent.putExtra("ProgramCode", programCode);
                    startActivityForResult(intent, 106);
                }
                break;

            case R.id.txt_milesadd_forgot:
                openLink(R.string.mt_milesadd_forgot, forgotPasswordLink);
                break;

            case R.id.txt_milesadd_signup:
                openLink(R.string.mt_milesadd_signup, signupLink);
                break;

            case R.id.btn_milesadd_submit:
                addAccount();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 105) {
                showProgram(data);
            } else if (requestCode == 106) {
                tierCode = data.getStringExtra("TierId");
                ((TextView) findViewById(R.id.txt_milesadd_tier)).setText(data.getStringExtra("TierName"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miles_add);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }
}
