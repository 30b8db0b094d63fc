/*
 * Integer codes as constants. JsonRequestTask uses NETWORK_ERROR_NEG_1001 when a response carries
 * no code.
 */
package com.lantelor.xiaozaokjmain.network.errorcode;

public class ErrorCode2 {

	public static final int NETWORK_ERROR_NEG_1001 = -1001;
	public static final int NETWORK_ERROR_NEG_1002 = -1002;
	public static final int CODE_1002 = 1002;
	public static final int CODE_1003 = 1003;
	public static final int CODE_1004 = 1004;

}
