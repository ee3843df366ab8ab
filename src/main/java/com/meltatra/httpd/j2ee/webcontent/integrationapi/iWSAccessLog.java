package com.meltatra.httpd.j2ee.webcontent.integrationapi;

import java.io.InputStream;

public class iWSAccessLog extends LogFile {
/**
 * Returns the content of access log.
 *
 * @return the content of the access log; an iWSException is thrown if the access log does not exist.
 */
    static private String logFileName = "access";
	/**
	 * Reads the "access" file in the instance's logs directory through LogInfo.getLog.
	 */
	public InputStream getLog(iWSInstance server) throws Exception, iWSException{
   	 return LogInfo.getLog(server,logFileName);
   	}
   }
