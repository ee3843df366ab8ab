/*
 * Accepts entries whose names start with "https-", except "https-admserv", so a directory listing
 * yields only instance directories.
 */
package com.meltatra.httpd.j2ee.webcontent.integrationapi;

import java.io.File;
import java.io.FilenameFilter;

public class DebugFilter implements FilenameFilter {
	public static String admdir = "https-admserv";
	public DebugFilter() {
	}
	public boolean accept(File dir, String name) {
		if (name.startsWith("https-") && !name.equals("https-admserv"))
			return true;
		return false;
	}
}
