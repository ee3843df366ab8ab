/*
 * Status codes: one means success, zero means failure.
 */
package com.meltatra.httpd.j2ee.webcontent.integrationapi;

public interface IDebugStat {
	public final static int  OP_SUCCESS = 1;
	public final static int  OP_FAILURE = 0;
}
