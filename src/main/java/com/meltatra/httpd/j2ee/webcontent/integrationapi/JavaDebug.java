/*
 * Rewrites a JVM configuration file line by line, switching debug options on or off by adding or
 * removing a leading "#". When enabling, it also fills in the jdwp address from the Port property.
 * process writes the result into a temporary file and then copies it back over the configuration
 * file; main does only the first pass. Settings travel through the system properties Server,
 * ConfigFile, TemporaryFile and Port, which writeEnable reads back.
 */
package com.meltatra.httpd.j2ee.webcontent.integrationapi;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;

public class JavaDebug implements DebugOption {

	/**
	 * Copies line by line, ending each line with the platform separator, and closes both streams
	 * at the end.
	 */
	private static void FileWrite(BufferedReader tmpbr1,
			BufferedWriter tmpbw1) throws Exception {
			String line;
			while ((line = tmpbr1.readLine()) != null) {
				tmpbw1.write(line); tmpbw1.newLine();
			}
			tmpbr1.close(); tmpbw1.close();
	}
	private static String getJPDAstr() {
		// For example, Port 8000 gives
		// "jvm.option=-Xrunjdwp:transport=dt_socket,server=y,address=8000".
		StringBuffer jdStr = new StringBuffer("jvm.option=-Xrunjdwp:transport=dt_socket,server=y,address=");
		jdStr.append(JavaDebug.getPort());
		return jdStr.toString();
	}
	private static int getPort(){
		String portStr = System.getProperty("Port");
		// An unset or non-numeric property makes parseInt throw NumberFormatException.
		return Integer.parseInt(portStr);
	}
	private static String getServerInst(){
		String servStr = System.getProperty("Server");
		// An empty name becomes null, which stops writeEnable from rewriting jdwp lines.
		if  ( servStr.equals("")) return null;
		return servStr;
	}

	public static void main(String[] args) throws Exception {
	BufferedReader tmpbr = null;
	BufferedWriter tmpbw = null;
	String confFile = System.getProperty("ConfigFile");
	String tmpFile = System.getProperty("TemporaryFile");
		try {
			tmpbr = new BufferedReader(new FileReader(confFile));
			tmpbw = new BufferedWriter(new FileWriter(tmpFile));
			// Any first argument other than "-enable" disables; a missing argument throws inside
			// the try and lands in the catch.
			if (args[0].equals(enOp))
			JavaDebug.writeEnable(tmpbr,tmpbw);
			else JavaDebug.writeDisable(tmpbr,tmpbw);
			tmpbr.close();
			tmpbw.close();
		} catch (Exception tmpE) {
			System.err.println("Check for valid server instance name and NSES_SERVER_HOME env variable ");
		}
	}
public static void process(String servName,String optType, String confFile, String tmpFile, int Port) throws Exception {
	BufferedReader tmpbr = null;
	BufferedWriter tmpbw = null;
	// These must be set before the rewrite, because writeEnable reads Server and Port from them.
	System.setProperty("Server",servName);
	System.setProperty("ConfigFile",confFile);
	System.setProperty("TemporaryFile",tmpFile);
	System.setProperty("Port", String.valueOf(Port));
		try {
			tmpbr = new BufferedReader(new FileReader(confFile));
			tmpbw = new BufferedWriter(new FileWriter(tmpFile));
			if (optType.equals(enOp))
			JavaDebug.writeEnable(tmpbr,tmpbw);
			else JavaDebug.writeDisable(tmpbr,tmpbw);
			tmpbr.close();
			tmpbw.close();
		} catch (Exception tmpE) {
			System.err.println("Check for valid server instance name and NSES_SERVER_HOME env variable ");
			if (tmpbr != null) tmpbr.close();
			if (tmpbw != null) tmpbw.close();
			throw tmpE;
		}
	// Runs only when the rewrite above succeeded, so confFile receives the rewritten lines; tmpFile
	// is opened before confFile is truncated.
	BufferedReader tmp1 = new BufferedReader(new FileReader(tmpFile));
	tmpbw = new BufferedWriter(new FileWriter(confFile));
	FileWrite(tmp1,tmpbw);
}
	private static void writeDisable (BufferedReader pBr, BufferedWriter pBw ) throws Exception {
		String line;
		while ((line = pBr.readLine()) != null) {
			// Matching compares trimmed lines, so indentation is ignored; replacements and copied
			// lines keep their own text.
			if (line.trim().equals(debugEnableOp)) {
				pBw.write(debugDisableOp);
				pBw.newLine();
			} else if (line.trim().equals(jitDisableOp)) {
				pBw.write(jitEnableOp);
				pBw.newLine();
			} else if (line.trim().equals(enJVMDIOp)) {
	        	 pBw.write(disJVMDIOp);
				 pBw.newLine();
	         } else if (line.trim().startsWith(enJPDAOp)) {
				pBw.write("#"+line.trim());
				pBw.newLine();
			} else if (line.trim().equals(classicEnableOp)) {
				pBw.write(classicDisableOp);
				pBw.newLine();
			} else if (line.trim().equals(printErrorEnableOp)) {
				pBw.write(printErrorDisableOp);
				pBw.newLine();
			} else {
				pBw.write(line); pBw.newLine();
			}
		}
	}

	private static void writeEnable(BufferedReader pBr, BufferedWriter pBw)
			throws Exception {
		String line; 
		String servInst = getServerInst();
		// Read once per call; port 0 or an empty Server leaves jdwp lines unchanged.
		int port = getPort();
		while ((line = pBr.readLine()) != null) {
			if (line.trim().equals(debugDisableOp)) {
				pBw.write(debugEnableOp);
				pBw.newLine();
	             } else if (line.trim().equals(disJVMDIOp)) {
	        	 pBw.write(enJVMDIOp);
				 pBw.newLine();
			} else if (line.trim().equals(jitEnableOp)) {
				pBw.write(jitDisableOp);
				pBw.newLine();
			} else if (line.trim().equals(classicDisableOp)) {
				pBw.write(classicEnableOp);
				pBw.newLine();

			} else if (line.trim().equals(printErrorDisableOp)) {
				pBw.write(printErrorEnableOp); 
				pBw.newLine();

			} else if ((line.trim().startsWith(enJPDAOp) ||
				(line.trim().startsWith(disJPDAOp))) &&
				(servInst != null) && (port != 0)) { 
				// Both active and commented jdwp lines become a fresh active line. For example,
				// "#jvm.option=-Xrunjdwp:transport=dt_socket,address=5000" with Port 8000 becomes
				// the getJPDAstr line ending in address=8000.
				pBw.write(getJPDAstr());
				pBw.newLine();
			} else {pBw.write(line); pBw.newLine();}
		}
	}
}
