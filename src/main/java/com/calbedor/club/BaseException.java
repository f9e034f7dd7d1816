package com.calbedor.club;

/**
 * Root of the app's checked exceptions: an error code with an optional message and cause.
 */
public class BaseException extends Exception {

	private final int code;

	public BaseException(int code) {
		this.code = code;
	}

	public BaseException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public BaseException(int code, Throwable throwable) {
		super(throwable);
		this.code = code;
	}

	public BaseException(int code, String msg, Throwable throwable) {
		super(msg, throwable);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
