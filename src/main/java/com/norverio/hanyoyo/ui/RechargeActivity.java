/*
 * Loads recharge packages from the server into a grid and lets the user pay for the chosen one
 * with Alipay or WeChat Pay. onCreate opens the "adminInfo" preferences, registers the WeChat API,
 * wires the views and then requests the package list. Tapping a grid item stores it in selectData
 * and shows its amount, and the pay button needs both. The pay button posts a JSON order request
 * to the same endpoint with a different "op". Alipay then pays on a worker thread and reports
 * through mHandler, while WeChat fills the shared PayReq and sends it; each path saves the trade
 * number, pay type and package id to the preferences.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.CurrentPackageAdapter;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.PackageData;
import com.norverio.hanyoyo.databean.PayResult;
import com.norverio.hanyoyo.response.AliInfoResponData;
import com.norverio.hanyoyo.response.PublicDataResponData;
import com.norverio.hanyoyo.response.WXPrepayInfoResponData;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class RechargeActivity extends Activity
{
	private GridView package_grid;
	private CurrentPackageAdapter currentPackageAdapter;
	private TextView pay_num_txt, xieyi_txt;
	private RadioGroup pay_radio_group;
	private CheckBox xieyi_check;
	private Button pay_btn;

	/**
	 * Replaced as a whole by each successful fetch rather than appended to, and handed to the
	 * adapter.
	 */
	private ArrayList<PackageData> currentPackageArrayList = new ArrayList<PackageData>();
	/**
	 * Stays null until a grid tap, so the pay button refuses to proceed before the user picks a
	 * package.
	 */
	private PackageData selectData;

	/**
	 * Supplies user_id for the order requests, receives the pay_info_* keys and is handed to
	 * Common.reportTradeResult.
	 */
	private SharedPreferences sp;

	/**
	 * Built during field initialisation with this activity as context; it is registered in
	 * onCreate and again before each send.
	 */
	private IWXAPI msgApi = WXAPIFactory.createWXAPI(RechargeActivity.this, null);

	/**
	 * A single request object reused across payments; each successful prepay response overwrites
	 * all of its fields.
	 */
	PayReq req;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		// Must be set before any request, because getAliInfo and getWXPayInfo read user_id from
		// it.
		sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);

		req = new PayReq();
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

		// Views are wired first because the fetch callback attaches its adapter to package_grid.
		initView();
		getCurrentPackage();
	}

	private void initView()
	{
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		package_grid = (GridView) findViewById(R.id.package_grid);
		package_grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter exists only after the first successful fetch, so the listener checks
				// for null before reading an item.
				if (currentPackageAdapter != null)
				{
					PackageData packageData = currentPackageAdapter.getItem(position);
					selectData = packageData;
					currentPackageAdapter.setSelectedData(packageData, true);
					// The shown amount is also the value the pay button checks for emptiness.
					pay_num_txt.setText(packageData.package_account);
				}
			}
		});
		pay_num_txt = (TextView) findViewById(R.id.pay_num_txt);

		pay_radio_group = (RadioGroup) findViewById(R.id.pay_radio_group);

		xieyi_txt = (TextView) findViewById(R.id.xieyi_txt);

		xieyi_check = (CheckBox) findViewById(R.id.xieyi_check);

		pay_btn = (Button) findViewById(R.id.pay_btn);
		pay_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (selectData != null && !TextUtils.isEmpty(pay_num_txt.getText().toString()))
				{
					if (pay_radio_group.getCheckedRadioButtonId() == R.id.zhifubao_radio)
					{
						getAliInfo(getString(R.string.pay_package_body), selectData.package_des, selectData.package_account, selectData.package_id);
					}
					else if (pay_radio_group.getCheckedRadioButtonId() == R.id.weixin_radio)
					{
						// The decimal amount string is scaled by 100 and the int cast truncates
						// any fraction, so "12.5" becomes 1250; a non-numeric string makes
						// Float.valueOf throw NumberFormatException.
						getWXPayInfo(getString(R.string.pay_package_body), (int) (Float.valueOf(selectData.package_account) * 100), selectData.package_id);
					}
					else
					{
						// Reached when neither payment radio button is checked.
						Common.showToast(RechargeActivity.this, R.string.pay_no_way, Gravity.CENTER);
					}
				}
				else
				{
					Common.showToast(RechargeActivity.this, R.string.pay_no_accont, Gravity.CENTER);
				}
			}
		});
	}

	private void getCurrentPackage()
	{
		// The list is cleared first, and a successful response then replaces it with a fresh one.
		currentPackageArrayList.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getchargepackage");

		FinalHttp finalHttp = new FinalHttp();
		try
		{
			// The request body is the JSON {"op":"getchargepackage"}, and the callback runs once
			// the response arrives.
			finalHttp.post("https://api.example/index.php/Home/HyyapiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>()
			{
				@Override
				public void onSuccess(Object t)
				{
					super.onSuccess(t);
					String result = t.toString();
					PublicDataResponData publicDataResponData = new Gson().fromJson(result, PublicDataResponData.class);
					// When result is false the grid keeps whatever it showed before, and a failed
					// request changes nothing either.
					if (publicDataResponData.result)
					{
						Type listType = new TypeToken<ArrayList<PackageData>>()
						{
						}.getType();
						// The data payload is parsed a second time, as a list of PackageData,
						// through a TypeToken because of generic erasure.
						currentPackageArrayList = (ArrayList<PackageData>) new Gson().fromJson(publicDataResponData.data, listType);

						// The first response creates the adapter, and later fetches reuse it
						// through changeData.
						if (currentPackageAdapter == null)
						{
							currentPackageAdapter = new CurrentPackageAdapter(RechargeActivity.this, currentPackageArrayList);
							package_grid.setAdapter(currentPackageAdapter);
						}
						else
						{
							currentPackageAdapter.changeData(currentPackageArrayList);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg)
				{
					super.onFailure(t, errorNo, strMsg);
				}
			});
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	/********************************************************************************
	 * 阿里支付
	 ********************************************************************************/
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread even
	 * though the payment result is posted from a worker thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case SDK_PAY_FLAG:
				{
					PayResult payResult = (PayResult) msg.obj;
					String resultStatus = payResult.getResultStatus();
					// A "9000" status reports success, "8000" reports nothing, and any other
					// status reports failure.
					if (TextUtils.equals(resultStatus, "9000"))
					{
						Common.reportTradeResult(RechargeActivity.this, true, sp);
					}
					else if (TextUtils.equals(resultStatus, "8000"))
					{
						// Result still being confirmed: nothing is reported
					}
					else
					{
						Common.reportTradeResult(RechargeActivity.this, false, sp);
					}
					break;
				}
				default:
					break;
			}
		};
	};

	private void getAliInfo(String subject, String body, String price, final int package_id)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getaliinfo");
		// An empty string is sent when no user_id is stored.
		map.put("user_id", sp.getString("user_id", ""));
		map.put("subject", subject);
		map.put("body", body);
		map.put("price", price);
		// Both payment paths send pay_type 1 together with the package id as pay_content_id.
		map.put("pay_type", 1);
		map.put("pay_content_id", package_id);

		FinalHttp finalHttp = new FinalHttp();
		try
		{
			finalHttp.post("https://api.example/index.php/Home/HyyapiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>()
			{
				@Override
				public void onSuccess(Object t)
				{
					super.onSuccess(t);
					String result = t.toString();
					final AliInfoResponData aliInfoResponData = new Gson().fromJson(result, AliInfoResponData.class);
					if (aliInfoResponData.result)
					{
						// The Alipay PayTask.pay call blocks until the user finishes, so it runs
						// on its own thread and hands the outcome back through mHandler.
						Runnable payRunnable = new Runnable()
						{

							@Override
							public void run()
							{
								PayTask alipay = new PayTask(RechargeActivity.this);

								// 调用支付接口
								String result = alipay.pay(aliInfoResponData.order_des, true);

								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								PayResult payResult = new PayResult(result);
								// The server's trade number is attached so the handler's result
								// carries it along with the status string.
								payResult.setTradeNo(aliInfoResponData.trade_no);
								msg.obj = payResult;
								mHandler.sendMessage(msg);
							}
						};
						Thread payThread = new Thread(payRunnable);
						payThread.start();

						// These keys are committed straight after the payment thread starts,
						// before the result comes back.
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("pay_info_trade_no", aliInfoResponData.trade_no);
						editor.putInt("pay_info_pay_type", 1);
						editor.putInt("pay_info_content_id", selectData.package_id);
						editor.commit();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg)
				{
					super.onFailure(t, errorNo, strMsg);
				}
			});
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	/********************************************************************************
	 * 微信支付
	 ********************************************************************************/

	private void getWXPayInfo(String body, int total_fee, final int package_id)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getwxprepayid");
		map.put("user_id", sp.getString("user_id", ""));
		map.put("body", body);
		map.put("total_fee", total_fee);
		map.put("pay_type", 1);
		map.put("pay_content_id", package_id);

		FinalHttp finalHttp = new FinalHttp();
		try
		{
			finalHttp.post("https://api.example/index.php/Home/HyyapiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>()
			{
				@Override
				public void onSuccess(Object t)
				{
					super.onSuccess(t);
					String result = t.toString();
					WXPrepayInfoResponData wxPrepayInfoResponData = new Gson().fromJson(result, WXPrepayInfoResponData.class);
					// A successful result alone is not enough; an empty prepayid also skips the
					// payment.
					if (wxPrepayInfoResponData.result && !TextUtils.isEmpty(wxPrepayInfoResponData.prepayid))
					{
						req.appId = "YOUR_WECHAT_APP_ID";
						req.partnerId = wxPrepayInfoResponData.mch_id;
						req.prepayId = wxPrepayInfoResponData.prepayid;
						req.packageValue = "Sign=WXPay";
						req.nonceStr = wxPrepayInfoResponData.nonce_str;
						// The numeric timestamp from the server is converted to a string for the
						// request field.
						req.timeStamp = String.valueOf(wxPrepayInfoResponData.timestamp);
						req.sign = wxPrepayInfoResponData.sign;

						// The trade details are committed before sendPayReq, so they are already
						// stored when the WeChat app opens.
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("pay_info_trade_no", wxPrepayInfoResponData.trade_no);
						editor.putInt("pay_info_pay_type", 1);
						editor.putInt("pay_info_content_id", selectData.package_id);
						editor.commit();

						sendPayReq();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg)
				{
					super.onFailure(t, errorNo, strMsg);
				}
			});
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	private void sendPayReq()
	{
		// The app is registered again just before each request is sent.
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		msgApi.sendReq(req);
	}

	private long genTimeStamp()
	{
		// Converts milliseconds to whole seconds by integer division, so 1234567 ms gives 1234.
		return System.currentTimeMillis() / 1000;
	}
}
