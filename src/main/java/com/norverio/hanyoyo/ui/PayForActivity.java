/*
 * Shows a payment screen for one content item and starts the payment through the Alipay SDK or the
 * WeChat SDK, depending on which radio button is checked. onCreate reads content_id and pay_type
 * from the intent, registers the WeChat API, binds the views, then asks the server whether the
 * recharge entry should be shown. Each payment path posts a JSON request to the same server
 * endpoint for order data, writes the trade number, pay type and content id into the "adminInfo"
 * preferences, and hands the order to its SDK. Alipay results come back on a worker thread and
 * reach the main thread through mHandler, which reports the outcome through
 * Common.reportTradeResult.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.PayResult;
import com.norverio.hanyoyo.response.AliInfoResponData;
import com.norverio.hanyoyo.response.PublicResponVipOpenData;
import com.norverio.hanyoyo.response.WXPrepayInfoResponData;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class PayForActivity extends Activity {
	private TextView payfor_title_txt;
	private TextView pay_num_txt;
	private RadioGroup pay_radio_group;
	private TextView xieyi_txt;
	private CheckBox xieyi_check;
	private Button pay_btn;
	/**
	 * Content being paid for, or -1 when the intent has no "content_id" extra; it is sent to the
	 * server as pay_content_id without a check.
	 */
	private int content_id;
	/**
	 * Sent to the server and saved to preferences as given, with -1 when the extra is missing.
	 */
	private int pay_type;
	private LinearLayout open_vip_layout;
	private SharedPreferences sp;
	 /**
	  * One request object, refilled on each successful WeChat prepay response before sendPayReq
	  * sends it.
	  */
	 PayReq req;
	/**
	 * Built in a field initializer, so it exists before onCreate runs and is shared by onCreate
	 * and sendPayReq.
	 */
	private IWXAPI msgApi=WXAPIFactory.createWXAPI(this, null);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payfor);
		sp=getSharedPreferences("adminInfo", MODE_PRIVATE);
		content_id=getIntent().getIntExtra("content_id", -1);
		pay_type=getIntent().getIntExtra("pay_type", -1);
		req=new PayReq();
		msgApi.registerApp("YOUR_WX_APP_ID");
		initView();
		// Runs after initView because the asynchronous callback writes to open_vip_layout, which
		// initView looks up.
		getUserVIPOnOff();
	}
	private void initView()
	{
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		payfor_title_txt=(TextView) findViewById(R.id.payfor_title_txt);
		// The same title extra is read again on pay and passed as the Alipay order body.
		payfor_title_txt.setText(getIntent().getStringExtra("pay_title"));
		pay_num_txt=(TextView) findViewById(R.id.pay_num_txt);
		pay_num_txt.setText(getIntent().getStringExtra("pay_cost"));
		open_vip_layout=(LinearLayout) findViewById(R.id.open_vip_layout);
		open_vip_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent=new Intent();
		    	  intent.setClass(PayForActivity.this, RechargeActivity.class);
		    			 startActivity(intent);
				
			}
		});
		findViewById(R.id.xieyi_txt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	  Intent intent=new Intent();
		    	  intent.setClass(PayForActivity.this, AgreementActivity.class);
		    			 startActivity(intent);
				
			}
		});
		pay_radio_group=(RadioGroup) findViewById(R.id.pay_radiogroup);
		xieyi_txt=(TextView) findViewById(R.id.xieyi_txt);
		xieyi_check=(CheckBox) findViewById(R.id.xieyi_check);
		pay_btn=(Button) findViewById(R.id.pay_btn);
		pay_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pay_radio_group.getCheckedRadioButtonId()==R.id.zhifubao_radio)
				{
					// Argument order matters: pay_body goes in as the subject, the title as the
					// body, and the cost string is sent unchanged as the price.
					getAliInfo(getString(R.string.pay_body), getIntent().getStringExtra("pay_title"), getIntent().getStringExtra("pay_cost"));
				}
				else if(pay_radio_group.getCheckedRadioButtonId()==R.id.weixin_radio)
				{
					// Converts the cost string to whole hundredths for total_fee: "12.5" becomes
					// 12.5f * 100 = 1250; the int cast drops any fraction left over.
					getWXPayInfo(getString(R.string.pay_body), (int) (Float.valueOf(getIntent().getStringExtra("pay_cost"))*100));
				}
				else {
					// No payment method is selected, so no request is sent.
					Common.showToast(PayForActivity.this, R.string.pay_no_way,Gravity.CENTER);
				}
				
			}
		});
	
		
	}

	/**
	 * <p>描述: 获取会员状态</p>
	 */
	private void getUserVIPOnOff() {
		Map<String, Object> map=new HashMap<String, Object>();
		// The only field in this request is the op code; no user id is sent.
		map.put("op", "IosVipEntrance");
		 try {
			FinalHttp fh=new FinalHttp();
			fh.post("https://api.example/index.php/Home/HyyapiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result=t.toString();
					PublicResponVipOpenData publicResponVipOpenData=new Gson().fromJson(result, PublicResponVipOpenData.class);
					// Visibility changes only when result is true; on a false result or on failure
					// the layout is left as it already is.
					if(publicResponVipOpenData.result)
					{
						if(publicResponVipOpenData.is_open)
						{
				    		open_vip_layout.setVisibility(View.VISIBLE);
						}
						else {
				    		open_vip_layout.setVisibility(View.GONE);
						}
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private void getAliInfo(String subject,String body,String price)
	{
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("op", "getaliinfo");
		// An absent user id is sent as an empty string.
		map.put("user_id", sp.getString("user_id", ""));
		map.put("subject", subject);
		map.put("body", body);
		map.put("price", price);
		map.put("pay_type", pay_type);
		map.put("pay_content_id", content_id);
		
		try {
			FinalHttp fh=new FinalHttp();
			fh.post("https://api.example/index.php/Home/HyyapiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result=t.toString();
					// Final so the pay Runnable below can read the order string and trade number.
					final AliInfoResponData aliInfoResponData=new Gson().fromJson(result, AliInfoResponData.class);
					if(aliInfoResponData.result)
					{
					    Runnable payRunnable = new Runnable() {

					        @Override
					        public void run() {
					            PayTask alipay = new PayTask(PayForActivity.this);
					            // PayTask.pay waits until the user leaves the payment screen,
					            // which is why it runs on its own thread rather than inside this
					            // callback.
					            String result = alipay.pay(aliInfoResponData.order_des, true);
					            Message msg = new Message();
					            msg.what = SDK_PAY_FLAG;
					            PayResult ok=new PayResult(result);
					            // The trade number from the server is attached so the handler
					            // receives it together with the SDK result string.
					            ok.setTradeNo(aliInfoResponData.trade_no);
					            msg.obj =ok;
					            // mHandler was created with the activity on the main thread, so
					            // handleMessage runs there and may touch the UI.
					            mHandler.sendMessage(msg);
					        }
					    };

					    // 在子线程中调用
					    Thread payThread = new Thread(payRunnable);
					    payThread.start();
					    
					    
					    // Both payment paths write the same three keys, so each new order
					    // overwrites the values saved for the previous one.
					    SharedPreferences.Editor editor=sp.edit();
					    editor.putString("pay_info_trade_no", aliInfoResponData.trade_no);
					    editor.putInt("pay_info_pay_type", pay_type);
					    editor.putInt("pay_info_content_id", content_id);
					    editor.commit();
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
    
    private void getWXPayInfo(String body,int total_fee)
    {


		Map<String, Object> map=new HashMap<String, Object>();
		map.put("op", "getwxprepayid");
		map.put("user_id", sp.getString("user_id", ""));
		map.put("body", body);
		map.put("total_fee", total_fee);
		map.put("pay_type", pay_type);
		map.put("pay_content_id", content_id);
		
		try {
			FinalHttp fh=new FinalHttp();
			fh.post("https://api.example/index.php/Home/HyyapiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result=t.toString();
					WXPrepayInfoResponData wxPrepayInfoResponData=new Gson().fromJson(result, WXPrepayInfoResponData.class);
					// A successful response with an empty prepay id is ignored, and no request
					// reaches WeChat.
					if(wxPrepayInfoResponData.result&&!TextUtils.isEmpty(wxPrepayInfoResponData.prepayid))
					{
						req.appId = "YOUR_WX_APP_ID";
						req.partnerId = wxPrepayInfoResponData.mch_id;  
						req.prepayId = wxPrepayInfoResponData.prepayid;
						// Fixed package value that the WeChat pay request carries for app
						// payments; the other fields come from the server.
						req.packageValue = "Sign=WXPay";
						req.nonceStr = wxPrepayInfoResponData.nonce_str;
						// The SDK field is a string, so the numeric timestamp from the server is
						// converted.
						req.timeStamp = String.valueOf(wxPrepayInfoResponData.timestamp);
						req.sign = wxPrepayInfoResponData.sign;
						
						 SharedPreferences.Editor editor=sp.edit();
						 editor.putString("pay_info_trade_no", wxPrepayInfoResponData.trade_no);
						 editor.putInt("pay_info_pay_type", pay_type);
						 editor.putInt("pay_info_content_id", content_id);
						 editor.commit();
						// Called after the order data is committed; the outcome of a WeChat
						// payment is not passed back through this activity's handler.
						sendPayReq();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	

    }
    
    private void sendPayReq() {
    	// Registers the app again before every send, as onCreate also does.
    	msgApi.registerApp("YOUR_WX_APP_ID");
    	msgApi.sendReq(req);
	}
    
    private long genTimeStamp() {
        // Milliseconds to whole seconds by integer division, e.g. 12345678 ms becomes 12345.
        return System.currentTimeMillis() / 1000;
    }
    /**
     * The only what code mHandler acts on; any other message falls through to the default branch.
     */
    private static final int SDK_PAY_FLAG = 1;
	  private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case SDK_PAY_FLAG: {
	                    // Only the pay thread sends SDK_PAY_FLAG messages, and each one carries a
	                    // PayResult.
	                    PayResult payResult = (PayResult) msg.obj;
	                    String resultStatus = payResult.getResultStatus();
	                    
	                    // resultStatus 为“9000”时上报支付成功
	                    if (TextUtils.equals(resultStatus, "9000")) {
	                    	Common.reportTradeResult(PayForActivity.this, true, sp);
	                    } else {
	                        // Statuses "8000" and "6001" end without a report; any other value,
	                        // including null, is reported as a failure.
	                        if (TextUtils.equals(resultStatus, "8000")) {
	                        	// “8000”不上报
	                        } else if(TextUtils.equals(resultStatus, "6001")){
	                        	// “6001”不上报
	                        }else {
	                            // 其他值上报支付失败
	                        	Common.reportTradeResult(PayForActivity.this, false, sp);
	                        }
	                    }
	                    break;
	                }
	                default:
	                    break;
	            }
	        };
	    };
	

}
