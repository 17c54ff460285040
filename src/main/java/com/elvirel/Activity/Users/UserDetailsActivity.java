/*
 * Shows one sub-user's profile and opens the add-money and remove-money screens for that sub-user.
 * onCreate sets the layout, setupViews stores the session and wires the two buttons, and
 * populateDetails reads the sub-user from the UserDetails extra into the subUser field and fills
 * the views. Each button builds extras and starts its screen for a result with its own request
 * code. onActivityResult applies the returned amount to subUser's wallet balance locally, redraws
 * it, and passes the updated object to UsersFragment.current when that is set.
 */
package com.elvirel.Activity.Users;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elvirel.Model.Users.ResponseUsers;
import com.elvirel.R;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.users.UsersFragment;

public class UserDetailsActivity extends AppCompatActivity implements View.OnClickListener
{
    private AppPreferences session;
    /**
     * Read in populateDetails, then shared by both launch methods and by onActivityResult, which
     * updates its balance in place.
     */
    private ResponseUsers.CorporateSubUserObj subUser;

    private void setupViews()
    {
        try
        {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("User Details");

            ElvirelApplication application = (ElvirelApplication) getApplication();
            session = application.getPreferences();

            findViewById(R.id.btn_manageusers_addmoney).setOnClickListener(this);
            findViewById(R.id.btn_manageusers_removemoney).setOnClickListener(this);
        } catch (Exception ex)

        {
            ex.printStackTrace();
        }
    }

    /**
     * Optional fields show "-" when null or empty. The pancard and address rows are only made
     * visible when their value is present, while the company row is always shown.
     */
    private void populateDetails()
    {
        try
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                subUser = (ResponseUsers.CorporateSubUserObj) intent.getSerializableExtra("UserDetails");
                TextView txtView = (TextView) findViewById(R.id.txt_profile_username);
                txtView.setText(subUser.getFirstName().trim() + " " + subUser.getLastName().trim());

                txtView = (TextView) findViewById(R.id.txt_profile_email);
                txtView.setText("-");
                if (subUser.getEmail() != null && !subUser.getEmail().isEmpty())
                {
                    txtView = (TextView) findViewById(R.id.txt_profile_email);
                    txtView.setText(subUser.getEmail().trim());
                }

                txtView = (TextView) findViewById(R.id.txt_profile_mobile);
                txtView.setText("-");
                if (subUser.getContact() != null && !subUser.getContact().isEmpty())
                {
                    txtView = (TextView) findViewById(R.id.txt_profile_mobile);
                    txtView.setText(subUser.getContact().trim());
                }

                String balString = CommonUtils.formatAmount(String.valueOf(subUser.getWalletBalance()));
                txtView = (TextView) findViewById(R.id.txt_profile_balance);
                // The currency comes from the signed-in user's first wallet, not from the sub-user
                // object.
                txtView.setText(CommonUtils.getCurrencySymbol(this, session.getWallet().get(0).getCurrencyAbbreviation()) + balString);

                findViewById(R.id.li_profile_company).setVisibility(View.VISIBLE);
                txtView = (TextView) findViewById(R.id.txt_profile_company);
                txtView.setText("-");
                if (subUser.getCompanyName() != null && !subUser.getCompanyName().isEmpty())
                {
                    txtView = (TextView) findViewById(R.id.txt_profile_company);
                    txtView.setText(subUser.getCompanyName().trim());
                }

                if (subUser.getPancardNumber() != null && !subUser.getPancardNumber().isEmpty())
                {
                    findViewById(R.id.li_profile_pancard).setVisibility(View.VISIBLE);
                    txtView = (TextView) findViewById(R.id.txt_profile_pancard);
                    txtView.setText(subUser.getPancardNumber().trim());
                }

                if (subUser.getAddress() != null && !subUser.getAddress().isEmpty())
                {
                    findViewById(R.id.li_profile_address).setVisibility(View.VISIBLE);
                    txtView = (TextView) findViewById(R.id.txt_profile_address);
                    txtView.setText(subUser.getAddress().trim());
                }
            }
        } catch (Exception ex)

        {
            ex.printStackTrace();
        }
    }

    /**
     * The role is chosen by substring. "Corporate" is tested first, so a role containing both
     * words gives "Corporate", and a role with neither gives an empty string.
     */
    private void openAddMoney()

    {
        String role = "";
        if (session.getUserRole().contains("Corporate"))
        {
            role = "Corporate";
        } else if (session.getUserRole().contains("Agent"))
        {
            role = "Agent";
        }

        Intent intent = new Intent(this, UserAddMoneyActivity.class);
        // The limit passed is the signed-in user's own first-wallet balance, since the added money
        // comes out of that wallet.
        intent.putExtra("Userbalance", session.getWallet().get(0).getBalanceAmount());
        intent.putExtra("UserRole", role);
        intent.putExtra("CorporateUserID", session.getUserId());
        intent.putExtra("SubUserID", subUser.getUserId());
        intent.putExtra("UserCurrency", session.getWallet().get(0).getCurrencyAbbreviation());
        // Request code 100 marks an add result in onActivityResult.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * Passes the sub-user's own balance as the limit, since the money is taken from their wallet;
     * request code 101 marks a remove result.
     */
    private void openRemoveMoney() {
        Intent intent = new Intent(this, UserRemoveMoneyActivity.class);
        intent.putExtra("Userbalance", subUser.getWalletBalance());
        intent.putExtra("UserRole", "User");
        intent.putExtra("CorporateUserID", session.getUserId());
        intent.putExtra("SubUserID", subUser.getUserId());
        intent.putExtra("UserCurrency", session.getWallet().get(0).getCurrencyAbbreviation());
        startActivityForResult(intent, 101);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * Userbalance here is the amount moved, not a balance. With a sub-user balance of 200 and 50
     * returned, code 100 shows 250 and code 101 shows 150. The change is applied only locally, and
     * results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100)
        {
            // Defaults to 0 if the extra is absent, which leaves the balance unchanged.
            double addedBalance = data.getDoubleExtra("Userbalance", 0);

            double balance = subUser.getWalletBalance() + addedBalance;
            subUser.setWalletBalance(balance);
            String balString = CommonUtils.formatAmount(String.valueOf(subUser.getWalletBalance()));
            TextView txtView = (TextView) findViewById(R.id.txt_profile_balance);
            txtView.setText(CommonUtils.getCurrencySymbol(this, session.getWallet().get(0).getCurrencyAbbreviation()) + balString);

            // current is a static reference; when it is null, only this screen shows the new
            // balance.
            if (UsersFragment.current != null) {
                // Hands the updated subUser to the fragment with status SUCCESS and the
                // UsersOverride tag.
                UsersFragment.current.onResult(CommonUtils.ResultStatus.SUCCESS, 1, "UsersOverride", subUser);
            }

            CommonUtils.showAlertDialog(this, "Money Successfully Added", true);
        } else if (resultCode == RESULT_OK && requestCode == 101)
        {
            double userMinusBalance = data.getDoubleExtra("Userbalance", 0);

            // Same local update as the add branch, but the returned amount is subtracted.
            double balance = subUser.getWalletBalance() - userMinusBalance;
            subUser.setWalletBalance(balance);
            String balString = CommonUtils.formatAmount(String.valueOf(subUser.getWalletBalance()));
            TextView txtView = (TextView) findViewById(R.id.txt_profile_balance);
            txtView.setText(CommonUtils.getCurrencySymbol(this, session.getWallet().get(0).getCurrencyAbbreviation()) + balString);

            if (UsersFragment.current != null) {
                UsersFragment.current.onResult(CommonUtils.ResultStatus.SUCCESS, 1, "UsersOverride", subUser);
            }

            CommonUtils.showAlertDialog(this, "Money Successfully Remove", true);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Applies the closing animation for both the back key and the toolbar up arrow.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    public void onClick(View view)
    {
        // The two buttons differ in the target screen, the balance limit and the request code they
        // use.
        switch (view.getId())
        {
            case R.id.btn_manageusers_addmoney:
                openAddMoney();
                break;

            case R.id.btn_manageusers_removemoney:
                openRemoveMoney();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_details);
        // setupViews must run first because populateDetails reads the session for the currency.
        setupViews();
        populateDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The toolbar up arrow behaves like the back key.
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
