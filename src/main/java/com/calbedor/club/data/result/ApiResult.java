package com.calbedor.club.data.result;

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
}
