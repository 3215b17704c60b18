/*
 * Parses a raw payment result string into named values and exposes the status and result.
 */
package com.entity.cn;

/** Alipay's result string "resultStatus={...};memo={...};result={...}", split into its parts. */
public class PayResult {
	private String resultStatus;
	private String memo;
	private String result;

	public PayResult(String raw) {
		// Splits only where '};' is followed by a word and '={', so semicolons inside a value stay
		// put; 'resultStatus={x};memo={y}' gives 'resultStatus={x' and 'memo={y}'.
		for (String part : raw.split("\\};(?=\\w+=\\{)")) {
			int eq = part.indexOf("={");
			if (eq < 0) {
				continue;
			}
			String key = part.substring(0, eq);
			String value = part.substring(eq + 2);
			// The split consumes every closing brace except the last part's, which is stripped
			// here.
			if (value.endsWith("}")) {
				value = value.substring(0, value.length() - 1);
			}
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("memo")) {
				memo = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
