package com.elvirel.Activity.Payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.elvirel.R;
import com.elvirel.Services.cards.CardTypeDetector;
import com.elvirel.Util.Common.CommonUtils;

/**
 * Form for a new payment card. It returns the card to the itinerary screen as the extras
 * "CardHoldername", "Cardnumber", "ExpiryMonth", "ExpiryYear" and "Cardname" (the card type).
 */
public class CardAddActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText holderNameEdit, cardNumberEdit, expiryMonthEdit, expiryYearEdit;
    private final CardTypeDetector cardTypeDetector = new CardTypeDetector();
    private String cardType = "";

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Add Card");

        holderNameEdit = (EditText) findViewById(R.id.edt_cardadd_holdername);
        cardNumberEdit = (EditText) findViewById(R.id.edt_cardadd_cardnumber);
        expiryMonthEdit = (EditText) findViewById(R.id.edt_cardadd_expirymonth);
        expiryYearEdit = (EditText) findViewById(R.id.edt_cardadd_expiryyear);
        findViewById(R.id.btn_cardadd_save).setOnClickListener(this);

        // The card type and its logo follow the number as it is typed.
        cardNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                cardType = cardTypeDetector.detectAndShowCardType(cardNumberEdit);
            }
        });
    }

    private String validate(String holderName, String cardNumber, String month, String year) {
        if (holderName.isEmpty()) return "Please enter the name on the card";
        if (cardNumber.length() < 12) return "Please enter a valid card number";
        if (month.isEmpty() || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12)
            return "Please enter a valid expiry month";
        if (year.length() != 2 && year.length() != 4) return "Please enter a valid expiry year";
        return null;
    }

    private void saveCard() {
        String holderName = holderNameEdit.getText().toString().trim();
        String cardNumber = cardNumberEdit.getText().toString().replace(" ", "").trim();
        String month = expiryMonthEdit.getText().toString().trim();
        String year = expiryYearEdit.getText().toString().trim();
        String error = validate(holderName, cardNumber, month, year);
        if (error != null) {
            CommonUtils.showAlertDialog(this, error, true);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("CardHoldername", holderName);
        intent.putExtra("Cardnumber", cardNumber);
        intent.putExtra("ExpiryMonth", month.length() == 1 ? "0" + month : month);
        intent.putExtra("ExpiryYear", year);
        intent.putExtra("Cardname", cardType);
        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_card_add);
        initViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cardadd_save) {
            saveCard();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
