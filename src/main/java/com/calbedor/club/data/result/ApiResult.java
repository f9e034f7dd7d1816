/*
 * Carries one API reply through getters and setters, and returnCode can also be set directly as a
 * public field.
 */
package com.calbedor.club.data.result;

import com.calbedor.club.util.Logger;

/**
 * The answer of an API call of the other version: its return code (0 success), message and
 * result value.
 */
public class ApiResult<T> {

	public int returnCode;
	private String message;
	private T result;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	/** Logs a failed call's code and message. */
	public void handle() {
		// A success, code 0, logs nothing. Any other code, negative ones included, logs a line
		// such as "500 timeout", or "500 null" when no message is set. What to do with the result
		// stays with the caller.
		if (returnCode != 0)
			Logger.info(ApiResult.class, returnCode + " " + message);
	}
}
