package com.meltatra.httpd.j2ee.webcontent.integrationapi;

import com.meltatra.server.http.util.XmlConfig;
import com.meltatra.server.http.util.XmlNode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

/**
 * The iWSInstance class represents a single installed instance of the iPlanet Web Server.
 */

public class iWSInstance implements IserverInfo {
   private   String  iWSServerInstName;
   /**
    * Cached status, RUNNING or STOPPED; it starts as STOPPED unless the constructor is given a
    * status.
    */
   private   int     serverStat;
   private   iWSAccessLog accessLog = new iWSAccessLog();
   private   iWSErrorLog errorLog = new iWSErrorLog();

   protected iWSInstance(String servName){
   	this.iWSServerInstName = servName;
	this.serverStat = STOPPED;
   }
   protected iWSInstance(String servName, int servStat){
   	this.iWSServerInstName = servName;
	this.serverStat 		  = servStat;
   }
   
/**
 * Enables jdwp debugging at the given port in the instance's jvm12.conf.
 */

   public void enableJPDADebug(int port) throws iWSException, IOException {
    String serverRoot = System.getProperty (SERVER_ROOT ) ;
    StringBuffer confFileStr = new StringBuffer(String.valueOf(serverRoot));
	// Always uses "/", even on Windows, unlike getXmlFilePath.
	confFileStr.append(SLASH).append(iWSServerInstName).append(SLASH).append("conf_bk").append(SLASH).append("jvm12.conf");
    String confFile = confFileStr.toString()	;
     try {
		 // Works through the relative file "tmp1" in the working directory; any exception becomes
		 // an iWSException without its cause.
		 JavaDebug.process(iWSServerInstName, DebugOption.enOp , confFile ,"tmp1", port) ;
		 } catch (Exception  expObj  ) {
	throw new iWSException("JPDA Debug is not enabled " ) ;
		 }
   }

/**
 * Returns a list of the LogFile objects for the web server's <b>general</b> logs.
 *
 * @return a list of LogFile objects.
 */

   public Vector getLog() throws  Exception  {
	// A new Vector on every call but the same two LogFile objects, access log first, then error
	// log.
	Vector logVec = new Vector();
  	logVec.add(accessLog);
	logVec.add(errorLog);
	return logVec ;
   }
/**
 * Returns the instance name
 *
 * @return the instance name
 */

   public  String getName(){
   return iWSServerInstName;
   }

   /**
 * Returns the port being listened to by this web server instance.
 *
 * @return the port being listened to
 */

   public int getPort() throws  Exception       {
    String PORT_TAG = "port";
    String LS_TAG = "LS";
	// Parses server.xml on every call and reads the port attribute of the LS element under SERVER.
	return Integer.parseInt( new XmlConfig(getXmlFilePath(), WEBXML_PUBLIC_DTD_ID,
	            WEBXML_DTD_RESOURCE).parseConfig().findConfig(SERVER_TAG).findConfig(LS_TAG).getString(PORT_TAG,null));
   }
   
   public String getServerName() throws Exception {
    String SERVERNAME_TAG = "servername";
    String LS_TAG = "LS";
    // Parses server.xml on every call, like getPort.
    return new XmlConfig(getXmlFilePath(), WEBXML_PUBLIC_DTD_ID,
         WEBXML_DTD_RESOURCE).parseConfig().findConfig(SERVER_TAG).findConfig(LS_TAG).getString(SERVERNAME_TAG,null);
    }
/**
 * Retrieves the status of the server by trying to connect to it.
 */

    public synchronized int getServerStat() throws iWSException, IOException{
		try {
			// Short pause before probing; an interrupt is reported as an iWSException.
			Thread.currentThread().sleep(10);
		} catch (InterruptedException tInt){
			throw new iWSException(" Problem in returning status of the server , check in manually "   ) ;
		}
        HttpURLConnection uc;
try {
             // The probe is an HTTP connect to servername:port taken from server.xml; any failure
             // sets STOPPED.
             uc = (HttpURLConnection)new URL("http",this.getServerName(),this.getPort(),"").openConnection();
             uc.connect() ;
			 this.serverStat = RUNNING; uc.disconnect(); 
			}catch (Exception EE   ) {
		 this.serverStat = STOPPED;
		 throw new iWSException(" Problem in returning status of the server , check in manually thogh it is returning status as STOPPED  "   ) ;  
			}
				 finally {
						// the status is always returned; connection failures are swallowed
						return this.serverStat;
						}
		   }

       /**
 * Returns the virtual server with the given ID.
 *
 * @return the virtual server with the given ID, or null if there no such virtual server.
 */

   public iWSVirtualServer getVirtualServer(String vsID) throws  Exception    {
     String ID_TAG = "id";
     Iterator classes = new XmlConfig(getXmlFilePath(), WEBXML_PUBLIC_DTD_ID,
         WEBXML_DTD_RESOURCE).parseConfig().findConfig
        (SERVER_TAG).iterate(VSCLASS_TAG);
   
   // Searches the VS elements of every VSCLASS, as getVirtualServers does. A match yields a new
   // object on each call.
   while (classes.hasNext()) {
   Iterator itr = ((XmlNode)classes.next()).iterate(VS_TAG);
   while (itr.hasNext())   {
     XmlNode node = (XmlNode)itr.next();
     String id = node.getString(ID_TAG,null);
     if (id.equals(vsID)) {       return new iWSVirtualServer(vsID, this );  }
   }
   }
   return null;
   }
   /**
 * Returns a list of the virtual servers.
 *
 * @return a list of the virtual servers.
 */

   public Iterator getVirtualServers() throws  Exception     {
    // Collects VS ids from every VSCLASS under SERVER into a list built now, so later edits to
    // server.xml are not seen by the iterator.
    Iterator itr = new XmlConfig(getXmlFilePath(), WEBXML_PUBLIC_DTD_ID,
        WEBXML_DTD_RESOURCE).parseConfig().findConfig
        (SERVER_TAG).iterate(VSCLASS_TAG);
     Vector  vec = new Vector(5);
     while (itr.hasNext()) {
        XmlNode node = (XmlNode)itr.next();
       Iterator virItr = node.iterate(VS_TAG);
      while (virItr.hasNext()) {
        XmlNode virNode = (XmlNode)virItr.next();
        String id = virNode.getString("id",null);
        iWSVirtualServer vs = new iWSVirtualServer(id, this);
        vec.add(vs) ;
      }
   }
    return vec.iterator()  ;
   }

   /**
    * Builds <root>/<instance>/conf_bk/server.xml with the platform separator; an unset root is
    * appended as "null".
    */
   private String getXmlFilePath() throws Exception {
       String serverRoot = System.getProperty ( SERVER_ROOT ) ;
      StringBuffer sbFileName = new StringBuffer();
     String sFileName = null;
	  if (iWSServer.getPlatform().equals("WINNT")) {
 		sbFileName.append(serverRoot).append(NT_SLASH).append(this.getName()).append(NT_SLASH).append("conf_bk").append(NT_SLASH).append(SERVER_XML_FILE );
	  sFileName=sbFileName.toString();
	  }
	  else
	  {
        sbFileName.append(serverRoot).append(SLASH).append(this.getName()).append(SLASH).append("conf_bk").append(SLASH).append(SERVER_XML_FILE );
        sFileName=sbFileName.toString();
	  }
     
	  return sFileName	;
  }
/**
 * Turns on or off java debugging for this server instance.
 *
 * @param enabled a boolean flag indications whether java debugging should be turned on or off.
 */

   public void setDebug(boolean enabled) throws  iWSException ,IOException {
   String serverRoot = System.getProperty (SERVER_ROOT ) ;
   StringBuffer confFileStr = new StringBuffer(String.valueOf(serverRoot));
   confFileStr.append(SLASH).append(iWSServerInstName).append(SLASH).append("conf_bk").append(SLASH).append("jvm12.conf");
   String confFile = confFileStr.toString();
 
if (enabled) {
   try {
	// Port 0 makes writeEnable leave the JPDA line as it is; a failure throws iWSException.
	JavaDebug.process(iWSServerInstName, DebugOption.enOp, confFile ,"tmp1",0);
	} catch (Exception ex) {    throw new iWSException("Debug is not on ");	}
} else {
  try {
	JavaDebug.process(iWSServerInstName,DebugOption.disOp, confFile ,"tmp1", 0);
	} catch (Exception ex) { throw new iWSException("Debug is not off "); }
   }
  }




  /**
 * Sets the server status manually. This should NOT be called normally.
 */
    public void setServerStat(int tStat) {
    // Overrides the cached status without contacting the server; expects RUNNING or STOPPED.
    this.serverStat = tStat;
   }

/**
 * Starts the instances web server.
 */

   public void startServer() throws Exception, iWSException {
   Runtime tRt = Runtime.getRuntime();

	String serverRoot = System.getProperty(SERVER_ROOT);
	StringBuffer sbFileName = null;
	String sFileName = null;
	String reStartSh = null;
	try {
		if(iWSServer.getPlatform().equals("WINNT")) {
			sbFileName = new StringBuffer(String.valueOf(serverRoot));
 			sbFileName.append(NT_SLASH).append(this.iWSServerInstName).append(NT_SLASH).append("startSvr.bat");
			sFileName=sbFileName.toString();
		}
	else {
			sbFileName = new StringBuffer(String.valueOf(serverRoot));
			sbFileName.append(SLASH).append(this.iWSServerInstName).append(SLASH).append("start");
			sFileName=sbFileName.toString();
		}
	}
	catch (Exception expObj)	{
		// getPlatform declares Exception, so any failure while building the script path ends here.
		throw new iWSException ("Cannot get the Platform right , so couldn't start the server " ) ;
	}
	Process tPr = null;
	Process tPr1 = null;
	try {
		tPr = tRt.exec( sFileName ) ;
	}
	catch (IOException tIo ) {
		// On Unix an IOException from "start" leads to running "restart" instead; on Windows the
		// failure is reported.
		if (iWSServer.getPlatform().equals("WINNT"))
			throw new iWSException (" There is some problem . May be it is already running. Check it manually." ) ;
		else {
            sbFileName = new StringBuffer(String.valueOf(serverRoot));
	        sbFileName.append(SLASH).append(this.iWSServerInstName).append(SLASH).append("restart");
			reStartSh=sbFileName.toString();
			try {
				tPr1 = tRt.exec( reStartSh ) ;
			}
			catch (IOException tIo1 ) {
			throw new iWSException (" There is some problem . May be it is already running. Check it manually." ) ;
			}
		}
	}
	try {
		// Only one of tPr and tPr1 is non-null, since tPr1 is launched only after exec of tPr
		// threw.
		if (tPr != null)
			tPr.waitFor();
		if (!iWSServer.getPlatform().equals("WINNT"))
			if (tPr1 != null)
				tPr1.waitFor();
	} catch (InterruptedException tInt)  {
		throw new iWSException (" Web Server start process is interrupted , start again " ) ;
	}
	// A positive exit code means failure; zero or negative marks the instance RUNNING.
	if (tPr != null){
		if (tPr.exitValue() > 0)
			throw  new iWSException (" Server may be not be properly started or it is already running " );
		else
			this.serverStat = RUNNING;
	}
	else if (!iWSServer.getPlatform().equals("WINNT")) {
		if (tPr1 != null)
			if (tPr1.exitValue() > 0)
				throw  new iWSException (" Server may be not be properly started. Failed in restart. " );
			else
				this.serverStat = RUNNING;
	}
}
	/**
 * Stops the instances web server.
 *
 * @exception  com.meltatra.httpd.j2ee.webcontent.integrationapi.iWSException
 */

   public void stopServer() throws  iWSException {
   Runtime tRt = Runtime.getRuntime();
   String serverRoot = System.getProperty(SERVER_ROOT);
   StringBuffer sbFileName = null;
   String sFileName = null;
	try {
		if(iWSServer.getPlatform().equals("WINNT"))
		{
			sbFileName = new StringBuffer(String.valueOf(serverRoot));
			sbFileName.append(NT_SLASH).append(this.iWSServerInstName).append(NT_SLASH).append("stopSvr.bat");
			sFileName=sbFileName.toString();
		} else {
				sbFileName = new StringBuffer(String.valueOf(serverRoot));
				sbFileName.append(SLASH).append(this.iWSServerInstName).append(SLASH).append("stop");
				sFileName=sbFileName.toString();
			}
    } catch (Exception expObj)	{
		throw new iWSException ("Cannot get the Platform right , so couldn't stop the server " ) ;
    }
   Process tPr = null;
   try {
	tPr = tRt.exec( sFileName ) ;
   }
	catch (IOException tIo ) {
		throw new iWSException ( " There is some problem . May be it is already down. Check it manually." ) ;
	}
   try {
	tPr.waitFor();
   } catch ( InterruptedException tInt) {
	throw new iWSException ( " Web Server stop process is interrupted "  ) ;
	}
   // A positive exit code throws and leaves the cached status unchanged; otherwise the status
   // becomes STOPPED.
   if (tPr.exitValue() > 0) throw new iWSException ( " Webserver not stopped " ) ; 
   this.serverStat = STOPPED;
   }
}
