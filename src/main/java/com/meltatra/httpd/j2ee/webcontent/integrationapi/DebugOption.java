package com.meltatra.httpd.j2ee.webcontent.integrationapi;

/**
 * Each enabled line and its "#"-prefixed form; for the JIT pair the enabled option is the
 * commented one, since java.compiler=NONE switches the JIT off.
 */
public interface DebugOption {
    public static final String enOp  =  "-enable";
    public static final String disOp  = "-disable";
    public static final String debugEnableOp = "jvm.enableDebug=1";
    public static final String debugDisableOp = "#"+"jvm.enableDebug=1";
    public static final String enJVMDIOp = "jvm.option=-Xnoagent";
    public static final String disJVMDIOp = "#"+"jvm.option=-Xnoagent";
    public static final String enJPDAOp = "jvm.option=-Xrunjdwp:transport=dt_socket,server=y";
    /**
     * A prefix only: writeEnable matches it with startsWith, so any address suffix still matches.
     */
    public static final String disJPDAOp = "#jvm.option=-Xrunjdwp:transport=dt_socket,";
    public static final String jitEnableOp = "#java.compiler=NONE";
    public static final String jitDisableOp = "java.compiler=NONE";
    public static final String classicDisableOp = "#java.option=-classic";
    public static final String classicEnableOp = "java.option=-classic";
    public static final String printErrorDisableOp = "#java.printErrors=1";
    public static final String printErrorEnableOp = "java.printErrors=1";
}
