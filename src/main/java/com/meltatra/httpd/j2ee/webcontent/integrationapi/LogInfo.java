/*
 * Builds paths of the form root/instance/logs/file under the root named by the NSES_SERVER_ROOT
 * property, using backslashes on WINNT and forward slashes elsewhere. Write appends one line to
 * the instance's debuglog; getLog opens a named log for reading.
 */
package com.meltatra.httpd.j2ee.webcontent.integrationapi;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;

public class LogInfo implements IserverInfo {

	public static void Write(String servName, String msg) throws Exception {
	String sFileName;
	
	if (iWSServer.getPlatform().equals("WINNT")) {
	// String.valueOf turns an unset property into the text "null" in the path instead of throwing.
	StringBuffer sbFileName = new StringBuffer(String.valueOf(System.getProperty(SERVER_ROOT)));
    sbFileName.append(NT_SLASH).append(servName).append(NT_SLASH).append("logs").append(NT_SLASH).append("debuglog");
	sFileName = sbFileName.toString();
		}
	else {
	StringBuffer sbFileName = new StringBuffer(String.valueOf(System.getProperty(SERVER_ROOT)));
    sbFileName.append(SLASH).append(servName).append(SLASH).append("logs").append(SLASH).append("debuglog");
   	sFileName = sbFileName.toString();
	}
	// Append mode keeps earlier messages; FileWriter creates the file if it is absent.
	BufferedWriter out = new BufferedWriter(new FileWriter(sFileName,true));
	out.write(msg);
	out.newLine();
	out.flush();
	out.close();
		}

	 public static InputStream getLog(iWSInstance server,String logFileName) throws Exception, iWSException{
	String sFileName;
	
	if (iWSServer.getPlatform().equals("WINNT")) {
		StringBuffer sbFileName = new StringBuffer(String.valueOf(System.getProperty(SERVER_ROOT)));
    	sbFileName.append(NT_SLASH).append(server.getName()).append(NT_SLASH).append("logs").append(NT_SLASH).append(logFileName);
		sFileName = sbFileName.toString();
		}
	else {
		StringBuffer sbFileName = new StringBuffer(String.valueOf(System.getProperty(SERVER_ROOT)));
    	sbFileName.append(SLASH).append(server.getName()).append(SLASH).append("logs").append(SLASH).append(logFileName);
		sFileName = sbFileName.toString();
		}
	
	File f = new File(sFileName);
    // A missing file raises iWSException naming the full path; otherwise the caller owns and must
    // close the returned stream.
    if(!f.exists())
    	{
    	throw new iWSException( sFileName + "  -- File not found ."); 		
    	}
	else {
		return new BufferedInputStream( new FileInputStream(sFileName) );
		}
     	}
}
