/*
 * Shows the stored VIP deadline and opens the recharge screen on request; onCreate opens the
 * adminInfo preferences before initView, which reads user_vip_deadline from them.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;

public class VipActivity extends Activity{
    private SharedPreferences sp;
    private Button go_charge_btn;
    private TextView my_score_txt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView, which reads the deadline from it.
        sp = getSharedPreferences("adminInfo", Activity.MODE_PRIVATE);
        setContentView(R.layout.activity_vip);
        initView();
    }

    private void initView() {
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        my_score_txt = (TextView) this.findViewById(R.id.my_score_txt);
        // Empty when no deadline is stored; the text then keeps its layout value.
        String user_vip_deadline = sp.getString("user_vip_deadline", "");
        if(!TextUtils.isEmpty(user_vip_deadline)){
            try {
                // The stored value is multiplied by 1000 before formatting, e.g. "100" becomes
                // 100000; a non-numeric value throws and the text is left unchanged.
                my_score_txt.setText(Common.timeconverthhmmss(Long.valueOf(user_vip_deadline)*1000));
            }catch (Exception e){}
        }
        go_charge_btn = (Button) this.findViewById(R.id.go_charge_btn);
        // Opens RechargeActivity while keeping this screen on the back stack.
        go_charge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(VipActivity.this,RechargeActivity.class);
                startActivity(intent);
            }
        });
    }
}
