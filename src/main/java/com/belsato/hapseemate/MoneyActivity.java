/*
 * Shows a wallet screen whose toolbar back arrow closes it. Tapping the rl_get_money row opens
 * GetMoneyActivity.
 */
package com.belsato.hapseemate;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MoneyActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView titleView;
    private RelativeLayout moneyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        initViews();
    }

    /**
     * The toolbar title is cleared so that only the centred tv_title text shows; it must be set
     * before setSupportActionBar takes the toolbar.
     */
    private void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("钱包");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moneyLayout = (RelativeLayout) findViewById(R.id.rl_get_money);
        moneyLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        // Only rl_get_money is registered with this listener, so its case is the only one handled.
        switch (view.getId()){
            case R.id.rl_get_money:
                Intent intent = new Intent(MoneyActivity.this, GetMoneyActivity.class);
                startActivity(intent);
                break;
        }
    }
}
