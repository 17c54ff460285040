package com.elvirel.Activity.Payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.elvirel.Model.Payment.BankList;
import com.elvirel.R;
import com.elvirel.Services.network.RawResourceReader;
import com.elvirel.listeners.ItemClickSupport;
import com.elvirel.payment.adapters.BankAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * List of the net-banking banks beyond the six shown on the itinerary screen, read from the
 * bank_list raw resource. The picked bank goes back as "BankKey" and "Bankname".
 */
public class BankSelectActivity extends AppCompatActivity implements ItemClickSupport.OnItemClickListener {

    private BankAdapter adapter;

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Select Bank");

        List<BankList> banks = new Gson().fromJson(new RawResourceReader().readRawResource(this, R.raw.bank_list),
                new TypeToken<List<BankList>>() {
                }.getType());
        adapter = new BankAdapter(this, banks);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyvw_bankselect);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_bank_select);
        initViews();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, int position, View v) {
        BankList bank = adapter.banks.get(position);
        Intent intent = new Intent();
        intent.putExtra("BankKey", bank.getBankKey());
        intent.putExtra("Bankname", bank.getBankName());
        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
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
