/*
 * Constants shared by implementing classes: the property naming the install root, path separators,
 * config file and element names, and public DTD identifiers paired with classpath resource paths
 * for XML parsing.
 */
package com.meltatra.httpd.j2ee.webcontent.integrationapi;

public interface IserverInfo {
    /**
     * STOPPED is one and RUNNING zero, the reverse of IDebugStat's success and failure values.
     */
    public static final int STOPPED = 1;
    public static final int RUNNING = 0;
    /**
     * This is the name of a system property, not a value; iWSServer's constructor sets it, and the
     * path builders read it.
     */
    public static final String SERVER_ROOT = "NSES_SERVER_ROOT";
    public static final String SERVER_XML_FILE = "server.xml";
    public static final String SLASH = "/";
    public static final String NT_SLASH = "\\";
    public static final String SERVER_TAG = "SERVER";
    public static final String VSCLASS_TAG = "VSCLASS";
    public static final String VS_TAG = "VS";
    public static final String VERSION = "iPlanet Web Server, Enterprise Edition 6.0"; 
    public static final String WEBXML_PUBLIC_DTD_ID =
        "-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN";

    public static final String WEBXML_DTD_RESOURCE =
        "/com/meltatra/httpd/j2ee/webcontent/integrationapi/web-app_2_2.dtd";

    public static final String WEBAPPSXML_PUBLIC_DTD_ID =
        "-//Sun Microsystems, Inc.; iPlanet//DTD Virtual Server Web Applications 6.0//EN";

    public static final String WEBAPPSXML_DTD_RESOURCE =
        "/com/meltatra/httpd/j2ee/webcontent/integrationapi/iws-webapps_6_0.dtd";
}
