/*
 * Checked exception carrying a numeric ErrorCode, with -100 named for unknown results. Its public
 * Message field is separate from Throwable's getMessage().
 */
package com.evtavio.ljsc.exceptions;

public class HiDataException extends Exception {
	private static final long serialVersionUID = 1L;
	public static final int ERROR_RESULT_UNKNOW = -100;
	public int ErrorCode;
	public String Message;
}
