/*
 * Holds the status parsed from a payment result string; only resultStatus is extracted.
 */
package com.norverio.hanyoyo.databean;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayResult {
	private String resultStatus;
	private String tradeNo;

	/**
	 * 解析支付结果 resultStatus={..};memo={..};result={..}
	 */
	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// Each key={value} pair is matched lazily up to a } followed by ;key={ or the end, so a
		// value that contains braces is still read whole.
		Matcher m = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)").matcher(rawResult);
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}
}
