/*
 * Holds three public, non-final static settings that any caller may reassign: a flag starting
 * false, a gateway URL and a key.
 */
package com.alipay.sdk.a;

public class a {
	
	public static boolean c = false;

	public static String a = "http://mcgw.alipay.com/gateway.do";

	// 公钥
	public static String b = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDENksAVqDoz5SMCZq0bsZwE+I3NjrANyTTwUVSf1+ec1PfPB4tiocEpYJFCYju9MIbawR8ivECbUWjpffZq5QllJg+19CB7V5rYGcEnb/M7CS3lFF2sNcRFJUtXUUAqyR3/l7PmpxTwObZ4DLG258dhE2vFlVGXjnuLs+FI2hg4QIDAQAB";
}
