/*
 * Stand-in for the Alipay demo helper PayResult: parses resultStatus, result and memo out of the raw
 * answer of PayTask.pay, "resultStatus={9000};memo={...};result={...}".
 */
package com.alipay.sdk.pay.demo;

public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split("\\};")) {
			int start = part.indexOf("={");
			if (start < 0) {
				continue;
			}
			String value = part.substring(start + 2);
			if (value.endsWith("}")) {
				value = value.substring(0, value.length() - 1);
			}
			String key = part.substring(0, start);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			} else if (key.equals("memo")) {
				memo = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
