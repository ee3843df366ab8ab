package com.meltatra.httpd.j2ee.webcontent.integrationapi;

import java.io.InputStream;

/**
 * LogFile represents a logical log file (e.g access log or the error log).
 */

public abstract class LogFile {
/**
 * Returns the content of the log as a stream of text data.
 *
 * @return the content of the log file as a stream of text data.
 */
  public abstract InputStream getLog(iWSInstance server) throws Exception;
}
