package com.meltatra.httpd.j2ee.webcontent.integrationapi;

import java.io.InputStream;

public class iWSErrorLog extends LogFile {
/**
 * Returns the content of error log.
 *
 * @return the content of the error log; an iWSException is thrown if the error log does not exist.
 */
	static private String logFileName = "errors";
	/**
	 * Reads the "errors" file in the instance's logs directory through LogInfo.getLog.
	 */
	public InputStream getLog(iWSInstance server) throws Exception, iWSException {
   		return LogInfo.getLog(server,logFileName);
	   }
 }
