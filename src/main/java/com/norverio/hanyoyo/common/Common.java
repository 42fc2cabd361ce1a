/*
 * Static helpers shared across the app: toasts, network and input checks, time formatting, bitmap
 * encoding, emoticon rendering, saving the login profile, and payment reporting. The payment
 * report reads the pending trade from SharedPreferences, posts it as JSON and toasts the outcome.
 * After a confirmed VIP package payment it fetches the new VIP deadline and writes it back to the
 * same preferences.
 */
package com.norverio.hanyoyo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.response.PublicResponData;
import com.norverio.hanyoyo.response.PublicVIPResponData;
import com.norverio.hanyoyo.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class Common {
	/**
	 * Allowed values for the first two digits of an ID number.
	 */
	private static final List<String> PROVINCE_CODES = Arrays.asList("11", "12", "13", "14", "15", "21", "22",
			"23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52",
			"53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");
	/**
	 * Weights for the first 17 digits of an 18-digit ID; the weighted sum modulo 11 indexes
	 * ID_CHECK_CODES to give the expected last character.
	 */
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK_CODES = "10X98765432";

	public static void showToast(Context context, int resId, int gravity) {
		showToast(context, context.getString(resId), gravity);
	}

	public static void showToast(Context context, String text, int gravity) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	/**
	 * VIP 是否仍有效：截止时间（Unix 秒）在当前时间之后
	 */
	public static boolean vipisdeadline(String deadline) {
		try {
			// The deadline is scaled from seconds to milliseconds before comparing; null, blank or
			// non-numeric input falls into the catch and counts as expired.
			return Long.parseLong(deadline.trim()) * 1000 > System.currentTimeMillis();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isPhoneNum(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 15/18位身份证校验：地区码、出生日期、18位校验码
	 */
	public static boolean IDCardValidate(String idcard) throws ParseException {
		if (idcard == null) {
			return false;
		}
		String ai;
		if (idcard.length() == 18) {
			ai = idcard.substring(0, 17);
		} else if (idcard.length() == 15) {
			// A 15-digit number is widened to the 17-digit body by inserting 19 before its
			// six-digit date part, so 6 + 2 + 9 = 17 digits and the birth date reads as 19YYMMDD.
			ai = idcard.substring(0, 6) + "19" + idcard.substring(6, 15);
		} else {
			return false;
		}
		if (!ai.matches("\\d{17}")) {
			return false;
		}
		if (!PROVINCE_CODES.contains(ai.substring(0, 2))) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Strict parsing rejects a month 13 or day 32 instead of rolling it over; such a date
		// throws ParseException out of this method rather than returning false.
		format.setLenient(false);
		Date birthday = format.parse(ai.substring(6, 14));
		if (birthday.after(new Date())) {
			return false;
		}
		if (idcard.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (ai.charAt(i) - '0') * ID_WEIGHTS[i];
			}
			// Example: a weighted sum of 35 gives 35 % 11 = 2, so the last character must be X,
			// and lower-case x is accepted too.
			return Character.toUpperCase(idcard.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
		}
		// A 15-digit number has no check character, so passing the region and date tests is
		// enough.
		return true;
	}

	public static String Bitmap2StrByBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 80, and NO_WRAP keeps the Base64 text on one unbroken line.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	public static boolean isExitsSdcard() {
		return FileUtil.isSDCardSetup();
	}

	public static String[] getSub(String s, String sep) {
		// The separator is quoted so characters such as . or | match literally, and limit -1 keeps
		// trailing empty parts: "a,b," split on , gives three parts.
		return s.split(Pattern.quote(sep), -1);
	}

	/**
	 * "60-80" -> {60, 80}；格式不对返回 null
	 */
	public static int[] getSubString(String s, String sep) {
		try {
			// "60-80" split on - gives two parts; "60", "60-80-90" or a non-number returns null.
			String[] parts = s.split(Pattern.quote(sep));
			if (parts.length != 2) {
				return null;
			}
			return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
		} catch (Exception e) {
			return null;
		}
	}

	public static String timeconvertmmss(long millis) {
		// Minutes are not wrapped into hours: 3,725,000 ms is 3725 s and prints 62:05.
		long seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	public static String timeconverthhmmss(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	/**
	 * 把 #[face/png/f_static_NNN.png]# 换成 assets 里的表情图片
	 */
	public static CharSequence handler(Context context, String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		// Only names of the form f_static_ plus three digits match; group 1 is the asset path, and
		// the span covers the whole #[...]# marker, so the image is drawn in place of the marker
		// text.
		Matcher m = Pattern.compile("#\\[(face/png/f_static_\\d{3}\\.png)\\]#").matcher(content);
		while (m.find()) {
			try {
				InputStream in = context.getAssets().open(m.group(1));
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					sb.setSpan(new ImageSpan(context, bitmap), m.start(), m.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb;
	}

	/**
	 * Writes the profile under fixed keys in one synchronous commit; getUserVip later overwrites
	 * user_vip_deadline.
	 */
	public static void saveUserAccount(SharedPreferences sp, String user_account, String password, String user_id,
			String user_name, String user_head_icon, String vip_due_time, String hyy_number, String id_card,
			String student_id) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("user_account", user_account);
		editor.putString("user_id", user_id);
		editor.putString("user_nick_name", user_name);
		editor.putString("user_head_url", user_head_icon);
		editor.putString("user_vip_deadline", vip_due_time);
		editor.putString("hyy_number", hyy_number);
		editor.putString("id_card", id_card);
		editor.putString("student_id", student_id);
		editor.commit();
	}

	/**
	 * 上报支付结果；VIP 套餐支付成功后刷新 VIP 截止时间
	 */
	public static void reportTradeResult(final Context context, final boolean success, final SharedPreferences sp) {
		final int pay_type = sp.getInt("pay_info_pay_type", 0);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "reporttraderesult");
		map.put("user_id", sp.getString("user_id", ""));
		map.put("trade_no", sp.getString("pay_info_trade_no", ""));
		map.put("pay_type", String.valueOf(pay_type));
		map.put("content_id", String.valueOf(sp.getInt("pay_info_content_id", 0)));
		map.put("is_success", success ? "1" : "0");
		try {
			FinalHttp fh = new FinalHttp();
			fh.post("https://api.example/index.php/Home/ApiWrite/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					PublicResponData responData = new Gson().fromJson(t.toString(), PublicResponData.class);
					// The local outcome wins: a failed payment shows the failure toast even when
					// the report succeeds, and only success plus result true from the server shows
					// the success toast.
					if (!success) {
						showToast(context, R.string.pay_result_fail, Gravity.CENTER);
					} else if (responData != null && responData.result) {
						showToast(context, R.string.pay_result_success, Gravity.CENTER);
						if (pay_type == 1) {
							getUserVip(sp);
						}
					} else {
						showToast(context, R.string.pay_result_report_fail, Gravity.CENTER);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A report that fails over the network shows a report failure if the payment
					// succeeded, and otherwise a payment failure.
					showToast(context, success ? R.string.pay_result_report_fail : R.string.pay_result_fail, Gravity.CENTER);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the current VIP deadline and stores it under user_vip_deadline, the key
	 * saveUserAccount also writes; neither outcome shows anything to the user.
	 */
	private static void getUserVip(final SharedPreferences sp) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getuservipdeadline");
		map.put("user_id", sp.getString("user_id", ""));
		try {
			FinalHttp fh = new FinalHttp();
			fh.post("https://api.example/index.php/Home/ApiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					PublicVIPResponData publicVIPResponData = new Gson().fromJson(t.toString(), PublicVIPResponData.class);
					if (publicVIPResponData.result) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("user_vip_deadline", publicVIPResponData.user_vip_deadline);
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
}
