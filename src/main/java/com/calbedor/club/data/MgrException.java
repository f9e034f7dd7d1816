/*
 * Errors raised by the data managers; ClubDataMgr always uses ERRO_FAILED and passes the
 * ApiException as the cause.
 */
package com.calbedor.club.data;

import com.calbedor.club.BaseException;

public class MgrException extends BaseException {

	public static final int ERRO_FAILED = -10000;

	public MgrException(int code) {
		super(code);
	}

	public MgrException(int code, String message) {
		super(code, message);
	}

	public MgrException(int code, String message, Throwable throwable) {
		super(code, message, throwable);
	}

	public MgrException(int code, Throwable throwable) {
		super(code, throwable);
	}
}
