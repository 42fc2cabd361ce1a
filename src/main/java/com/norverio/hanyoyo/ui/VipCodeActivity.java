/*
 * Lets a signed-in user redeem a VIP code by sending the stored user id and the typed code as one
 * JSON POST, and the reply decides which toast appears. The user id is read once from the
 * "adminInfo" preferences when the screen is created and is reused for every request. A successful
 * reply also writes the new VIP deadline back into those same preferences, where other screens
 * reading them can find it.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.response.PublicVIPResponData;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**
 * VIP充值界面
 *
 */
public class VipCodeActivity extends Activity {
    
    /**
     * Opened in onCreate and used again in the reply callback to store the deadline, so it must be
     * set before any click can fire.
     */
    private SharedPreferences sp;
    /**
     * Empty string when no user id was saved; the request is still sent with that empty value.
     */
    private String user_id;
    
    private EditText huiyuanma_edit;
    private Button open_vipcode_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipcode);
        
        sp = getSharedPreferences("adminInfo",Context.MODE_PRIVATE);
        user_id = sp.getString("user_id", "");
        
        // Runs after setContentView because initView looks up views that exist only once the
        // layout is inflated.
        initView();
    }
    
    private void initView() {
        
        findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                VipCodeActivity.this.finish();
            }
        });
        
        huiyuanma_edit = (EditText)findViewById(R.id.huiyuanma_edit);
        open_vipcode_btn = (Button)findViewById(R.id.open_vipcode_btn);
        open_vipcode_btn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // Only a null or zero-length entry is refused; a code made of spaces passes this
                // check and goes to the server as typed.
                if (TextUtils.isEmpty(huiyuanma_edit.getText().toString())) {
                    Common.showToast(VipCodeActivity.this, R.string.vipcode_null, Gravity.CENTER);
                } else {
                    FinalHttp finalHttp = new FinalHttp();
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("op", "addvipcode");
                    map.put("user_id", user_id);
                    map.put("vip_code", huiyuanma_edit.getText().toString());
                    
                    // Gson turns the map into one JSON object, e.g.
                    // {"op":"addvipcode","user_id":"42","vip_code":"ABC"}; HashMap gives no fixed
                    // key order.
                    String jsonStr = new Gson().toJson(map);
                    
                    try {
                        // The UTF-8 charset keeps non-ASCII codes intact; its checked exception is
                        // the only failure caught here, and it shows the same fail toast.
                        StringEntity entity = new StringEntity(jsonStr, "UTF-8");
                        finalHttp.post("https://api.example/index.php/Home/ApiRead/index", entity, null, new AjaxCallBack<Object>() {
                            
                            @Override
                            public void onSuccess(Object t) {
                                super.onSuccess(t);
                                
                                String test = t.toString();
                                Gson gson = new Gson();
                                PublicVIPResponData publicVIPResponData = gson.fromJson(test, PublicVIPResponData.class);
                                
                                // result is the server's verdict; a false value and a transport
                                // failure both end in the same fail toast.
                                if (publicVIPResponData.result) {
                                    Editor edit = sp.edit();
                                    edit.putString("user_vip_deadline", publicVIPResponData.user_vip_deadline);
                                    // commit writes synchronously before the success toast, so the
                                    // deadline is already stored when the user sees it.
                                    edit.commit();
                                    
                                    Common.showToast(VipCodeActivity.this, R.string.vipcode_success, Gravity.CENTER);
                                } else {
                                    Common.showToast(VipCodeActivity.this, R.string.vipcode_fail, Gravity.CENTER);
                                }
                                
                            }
                            
                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                Common.showToast(VipCodeActivity.this, R.string.vipcode_fail, Gravity.CENTER);
                            }
                            
                        });
                    } catch (UnsupportedEncodingException e) {
                        Common.showToast(VipCodeActivity.this, R.string.vipcode_fail, Gravity.CENTER);
                    }
                    
                }
            }
        });
    }
}
