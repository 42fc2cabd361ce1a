/*
 * Lets a user change their password from a screen with old and new password fields. onCreate loads
 * the stored user_id from the "adminInfo" preferences and then wires the views. The confirm button
 * checks that both fields are filled before updatepassword posts a JSON request to the server. The
 * reply's result flag picks a success or failure toast, and the screen closes only on success.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.response.PublicDataResponData;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class UpdatePasswordActivity extends Activity
{
    /**
     * Read once in onCreate, and set to an empty string when no user_id is stored; it is sent as
     * given in the request.
     */
    private String user_id;
    private SharedPreferences sp;
    
    private ImageView back_img;
    private EditText older_password_edit;
    private EditText new_password_edit;
    private Button ok_btn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatepassword);
        // Loaded before initView wires the buttons, so user_id is set before any click can use it.
        sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        user_id = sp.getString("user_id", "");
        initView();
    }
    private void initView(){
        back_img = (ImageView) findViewById(R.id.back_img);
        older_password_edit = (EditText) findViewById(R.id.older_password_edit);
        new_password_edit = (EditText) findViewById(R.id.new_password_edit);
        ok_btn = (Button) findViewById(R.id.ok_btn);
        back_img.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        ok_btn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Text is read at click time and not trimmed, so a field holding a single space
                // passes the empty check below.
                String older_password = older_password_edit.getText().toString();
                String new_password = new_password_edit.getText().toString();
                // The old password is checked first, so when both fields are empty only the
                // old-password toast appears.
                if (TextUtils.isEmpty(older_password))
                {
                    Common.showToast(UpdatePasswordActivity.this, R.string.older_password_null,
                            Gravity.CENTER);
                }
                else if(TextUtils.isEmpty(new_password)){
                    Common.showToast(UpdatePasswordActivity.this, R.string.new_password_null,
                            Gravity.CENTER);
                }
                else{
                    updatepassword(older_password,new_password);
                }
            }
        });
    }
    
    private void updatepassword(String older_password, String new_password)
    {
        // Gson turns these entries into one JSON object, for example
        // {"op":"updatepassword","user_id":...}; field order follows HashMap iteration.
        Map<String , Object> map = new HashMap<String, Object>();
        map.put("op","updatepassword");
        map.put("user_id",user_id);
        map.put("old_password",older_password);
        map.put("new_password",new_password);
        FinalHttp fh = new FinalHttp();
        try
        {
            // The JSON goes as the raw UTF-8 request body, which is why the params argument is
            // null; building the StringEntity can throw the exception caught below.
            fh.post("https://hyy.example/index.php/Home/HyyapiWrite/index",new StringEntity(new Gson().toJson(map),"UTF-8"),null,new AjaxCallBack<Object>(){
                public void onSuccess(Object t) {
                    super.onSuccess( t);
                    String result = t.toString();
                    // The response text is mapped onto PublicDataResponData, and its boolean
                    // result decides which toast is shown.
                    PublicDataResponData publicDataResponData = new Gson().fromJson(result,PublicDataResponData.class);
                    if(publicDataResponData.result){
                        Common.showToast(UpdatePasswordActivity.this, R.string.update_password_succeed,Gravity.CENTER);
                        // The screen closes only on success, so after a failure the user can edit
                        // the fields and try again.
                        finish();
                    }
                    else{
                        Common.showToast(UpdatePasswordActivity.this, R.string.update_password_failed,Gravity.CENTER);
                    }
                };
                public void onFailure(Throwable t, int errorNo, String strMsg) 
                {
                    super.onFailure(t, errorNo, strMsg);
                    // Network or HTTP errors show the same toast as a refusal from the server.
                    Common.showToast(UpdatePasswordActivity.this, R.string.update_password_failed,Gravity.CENTER);
                };
            });
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // No request is sent in this case, but the user still sees the failure toast.
            Common.showToast(UpdatePasswordActivity.this, R.string.update_password_failed,Gravity.CENTER);
        }
    }
    
}
