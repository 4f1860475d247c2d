/*
 * Shows a screen with a toolbar titled by a fixed literal and a back icon that closes the
 * activity; nothing else is set up.
 */
package com.belsato.hapseemate;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class GetMoneyActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView titleView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_money);
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView)findViewById(R.id.tv_title);
        // The title is a literal string, not a resource, so it does not change with the device
        // language.
        titleView.setText("提现");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Left empty, and no view in this class is registered with this listener.
     */
    @Override
    public void onClick(View view) {

    }
}
