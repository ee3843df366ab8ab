package com.meltatra.httpd.j2ee.webcontent.integrationapi;

/**
 * Generic exception issued by the Web Server runtime.
 */

public class iWSException extends Exception
{
    /**
     * Construct a new exception with a null detail message.
     */

    public iWSException()
    {
    }

    /**
     * Construct a new exception with the specified detail message.
     *
     * @param message the detail message.
     */

    public iWSException(String message)
    {
        // Kept as the detail message, so getMessage returns it unchanged.
        super(message);
    }
}
