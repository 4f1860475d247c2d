/*
 * Builds its layout in code: a line with the product and total, a pay button and a state line. The
 * button sends the stored token and the order fields from the extras to the shop's pay address
 * through an HttpTask given the main-looper handler. The handler parses the reply text, sets
 * WXPayEntryActivity.payResultCode and updates the state line.
 */
package com.belsato.hapseemate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsato.hapseemate.commutil.CommonUtil;
import com.belsato.hapseemate.net.HttpTask;
import com.belsato.hapseemate.wxapi.WXPayEntryActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The older shop's pay step: shows what the order costs; paying asks the shop server, whose answer
 * sets WXPayEntryActivity.payResultCode and the state shown (paid, or not paid).
 */
public class ZhifuActivity extends AppCompatActivity {

    private TextView stateView;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any reply that is not JSON with a true "paid" field counts as not paid and gives
            // code -1 with the unpaid text. This includes a null obj, which String.valueOf turns
            // into "null" and which JSONObject then rejects.
            boolean paid = false;
            try {
                paid = new JSONObject(String.valueOf(msg.obj)).optBoolean("paid");
            } catch (Exception e) {
                e.printStackTrace();
            }
            WXPayEntryActivity.payResultCode = paid ? 1 : -1;
            stateView.setText(paid ? R.string.payment_success : R.string.old_unpaid);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extras bundle is replaced by an empty one, so the getters return null and 0.0
        // instead of throwing, and the total line then reads "null  ￥0.0".
        final Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView total = new TextView(this);
        total.setText(extras.getString("product") + "  ￥" + extras.getDouble("total_price"));
        root.addView(total);
        Button pay = new Button(this);
        pay.setId(R.id.old_pay);
        pay.setText(R.string.pay_goto);
        root.addView(pay);
        stateView = new TextView(this);
        stateView.setId(R.id.old_pay_state);
        root.addView(stateView);
        setContentView(root);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("token", CommonUtil.getPreference(ZhifuActivity.this, "token"));
                params.put("order_no", extras.getString("order_no"));
                params.put("order_id", extras.getString("order_id"));
                // The price is sent as Java's text for a double, so 12.5 becomes "12.5" and 20
                // becomes "20.0".
                params.put("total_price", String.valueOf(extras.getDouble("total_price")));
                Map<String, String> url = new HashMap<>();
                url.put("url", "https://www.shop.example/order/pay.html");
                // The target address travels in its own map under "url", next to the form fields.
                new HttpTask(handler, 0).execute(url, params);
            }
        });
    }
}
