package com.meltatra.httpd.j2ee.webcontent.integrationapi;

import com.meltatra.server.http.util.XmlConfig;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * The iWSServer class represents the installation of the iPlanet Web Server.
 */

public class iWSServer implements IserverInfo {
    public String iWSInstallDir ;
	private  static boolean platFormFlag = false;
	/**
	 * Publishes installDir as the NSES_SERVER_ROOT system property that every path builder here
	 * reads; a later iWSServer replaces it for all instances.
	 */
	public iWSServer( String installDir ) {
	   this.iWSInstallDir = installDir;
	   System.setProperty( SERVER_ROOT ,installDir);
	 }
	
	/**
 * Gets the port number for the NSAdmin interface.
 *
 * @return The port number
*/
public int getAdminPort() throws Exception {
	// Reads the listener port from the admin instance's conf_bk/server.xml.
	String ADMIN_INST = "https-admserv";
	String serverRoot = System.getProperty ( SERVER_ROOT ) ;
	StringBuffer sbFileName = null;
	String sFileName = null;
	if (iWSServer.getPlatform().equals("WINNT")) {
		sbFileName = new StringBuffer(String.valueOf(serverRoot));
		sbFileName.append(NT_SLASH).append(ADMIN_INST).append(NT_SLASH).append("conf_bk").append(NT_SLASH).append(SERVER_XML_FILE);
		sFileName = sbFileName.toString();
		}
	else {
		sbFileName = new StringBuffer(String.valueOf(serverRoot));
		sbFileName.append(SLASH).append(ADMIN_INST).append(SLASH).append("conf_bk").append(SLASH).append(SERVER_XML_FILE);
		sFileName = sbFileName.toString();
		}
	XmlConfig tst = 
	new XmlConfig(sFileName, WEBXML_PUBLIC_DTD_ID, WEBXML_DTD_RESOURCE);
	return Integer.parseInt
		(tst.parseConfig().findConfig("SERVER").
		findConfig("LS").getString("port",null));

}


/**
 * Returns the root of the server installation.
 *
 * @return the install directory.
 */

   public  String getInstallDir(){
   return iWSInstallDir;
   }
/**
 * Returns the full version-specific name of the server.
 *
 * @return the installed server's version information.
 */

   public  String getName(){
   return VERSION;
   }
  /**
 * Returns the platform on which the iWSserver is running.
 *
 * @return the platform
 */

   public static  String getPlatform() throws Exception {
	String platForm = "WINNT";

 // On a '/' system the flag is set again on every call, so setPlatForm(false) does not last there;
 // setPlatForm(true) forces "UNIX" anywhere.
 if (File.separatorChar == '/') platFormFlag = true;
	
   if (platFormFlag) platForm = "UNIX";

return platForm ;
   }
/**
 * Get all the instances installed
 *
 * @return all the instances installed
 */

   public Iterator getServerInstances() throws iWSException{
	  String serverRoot = null;
	     try {
	      serverRoot = System.getProperty( SERVER_ROOT );
		} catch (Exception exp1) {
		System.err.println(" NSES_SERVER_HOME property is not set ");
		}
		Vector vecIns = new Vector();
		try {
		File tF   = new File (serverRoot);
		// An unset or unlistable root ends in the catch and yields an empty iterator; every
		// instance found starts as STOPPED.
		File []  tLst = tF.listFiles(new DebugFilter());
		for (int rm = 0; rm<tLst.length; rm++)
		  vecIns.add(new iWSInstance(tLst[rm].getName()));
		} catch (Exception exp) {
		 System.err.println("No instance is installed ");
		 }
		return vecIns.iterator();
	}

 
 /**
* Sets the platform on which web server is running. This should be used with Care
*/
 	
	public static void setPlatForm(boolean isUnix) {
			// Affects every later getPlatform call and thus every path and script chosen in this
			// package.
			platFormFlag  = isUnix;
	}

}
