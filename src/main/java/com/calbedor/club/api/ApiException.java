/*
 * Carries a numeric error code with an optional message and cause for the API layer; the
 * constructors only pass them on to BaseException.
 */
package com.calbedor.club.api;

import com.calbedor.club.BaseException;

public class ApiException extends BaseException {

	/**
	 * Request errors use -20000 to -20004; the upload read failure uses -80001.
	 */
	public static final int UNKNOWN_ERROR = -20000;
	public static final int INVALID_RESPONSE = -20001;
	public static final int NETWORK_ERROR = -20002;
	public static final int URL_ERROR = -20003;
	public static final int PARSER_XML_ERROR = -20004;
	public static final int UPLOAD_READFILE_FAILED = -80001;

	public ApiException(int code) {
		super(code);

	}

	public ApiException(int code, Throwable throwable) {
		super(code, throwable);

	}

	public ApiException(int code, String msg) {
		super(code, msg);

	}

	public ApiException(int code, String msg, Throwable throwable) {
		super(code, msg, throwable);

	}
}
