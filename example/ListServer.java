// Example: prints what a caller reads from a web server installation, and writes nothing.
// After the build: java -cp target/classes example/ListServer.java stubs/server-root
import com.meltatra.httpd.j2ee.webcontent.integrationapi.IserverInfo;
import com.meltatra.httpd.j2ee.webcontent.integrationapi.iWSInstance;
import com.meltatra.httpd.j2ee.webcontent.integrationapi.iWSServer;
import com.meltatra.httpd.j2ee.webcontent.integrationapi.iWSVirtualServer;
import java.util.Iterator;

/**
 * Reads an installation through iWSServer and prints one line per instance, then an indented block
 * per virtual server; it calls only getters.
 */
public class ListServer {
    public static void main(String[] args) throws Exception {
        // args[0] is the server root directory; with no argument this throws
        // ArrayIndexOutOfBoundsException before anything is printed.
        iWSServer server = new iWSServer(args[0]);
        System.out.println(server.getName() + " in " + server.getInstallDir() + ", admin port " + server.getAdminPort());
        // The Iterators are raw, so each element is cast, and instances print in whatever order
        // getServerInstances yields.
        for (Iterator i = server.getServerInstances(); i.hasNext();) {
            iWSInstance inst = (iWSInstance) i.next();
            // Any status other than IserverInfo.RUNNING is printed as STOPPED.
            String stat = inst.getServerStat() == IserverInfo.RUNNING ? "RUNNING" : "STOPPED";
            System.out.println(inst.getName() + ": " + inst.getServerName() + ":" + inst.getPort() + " " + stat);
            for (Iterator v = inst.getVirtualServers(); v.hasNext();) {
                iWSVirtualServer vs = (iWSVirtualServer) v.next();
                System.out.println("  " + vs.getVsId() + ": " + vs.getURL("/"));
                System.out.println("    docroot " + vs.getDocRoot());
                System.out.println("    web-apps file " + vs.getWebAppsFile());
                // Per the test, getWebAppURI throws iWSException for a virtual server with no
                // web-apps file, and main passes that exception on.
                for (Iterator w = vs.getWebAppURI(); w.hasNext();)
                    System.out.println("    web app " + w.next());
            }
        }
    }
}
