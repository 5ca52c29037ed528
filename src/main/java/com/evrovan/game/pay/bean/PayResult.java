/*
 * Parses resultStatus out of the raw result; it stays null when no part starts with the key.
 */
package com.evrovan.game.pay.bean;

/**
 * The result string of Alipay's PayTask.pay: "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {

	private static final String RESULT_STATUS = "resultStatus=";

	private String resultStatus;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith(RESULT_STATUS)) {
				// Skips the opening brace: for "resultStatus={9000}", substring(14, 18) gives
				// 9000.
				resultStatus = part.substring(RESULT_STATUS.length() + 1, part.lastIndexOf("}"));
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
