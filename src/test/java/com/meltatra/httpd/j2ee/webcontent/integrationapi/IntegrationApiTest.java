/*
 * Exercises the integration API the way a caller would, on a server root under a JUnit temporary
 * directory that writeRoot rebuilds before every test. The root holds an admin instance, a bare
 * https-two instance, and a fuller https-one with server.xml, two obj.conf files, a jvm12.conf
 * with its debug lines commented out, logs and two web-apps files. Tests reach the API through
 * iWSServer and the https-one instance found by instance(). The write and read helpers take paths
 * relative to the root, and list drains a raw Iterator so results can be compared as ordered
 * lists. Some tests rewrite server.xml or add shell scripts after `one` already exists, so the
 * results show which calls read files again at call time.
 */
package com.meltatra.httpd.j2ee.webcontent.integrationapi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the library as a caller does, on a server root that each test writes afresh. */
class IntegrationApiTest {
    /**
     * In this jvm12.conf every debug line is commented out and only -Xmx64m is active, which is
     * the line setDebug(false) must keep (see 163).
     */
    static final String DISABLED = "#jvm.enableDebug=1\n#jvm.option=-Xnoagent\n#java.compiler=NONE\n"
        + "#java.option=-classic\n#java.printErrors=1\n#jvm.option=-Xrunjdwp:transport=dt_socket,server=y,suspend=n\n"
        + "jvm.option=-Xmx64m\n";
    static final String APPS = "<?xml version=\"1.0\"?>\n<!DOCTYPE vs PUBLIC \"" + IserverInfo.WEBAPPSXML_PUBLIC_DTD_ID
        + "\" \"http://localhost:1/none.dtd\">\n<vs>\n";

    @TempDir File root;
    iWSServer server;
    iWSInstance one;

    @BeforeEach
    void writeRoot() throws Exception {
        // The admin instance's listen socket port, 8888, is what getAdminPort reports (120).
        write("https-admserv/conf_bk/server.xml", "<SERVER><LS id=\"ls1\" port=\"8888\"/></SERVER>");
        // https-two has an empty server.xml and no jvm12.conf, so enableJPDADebug on it fails at
        // 164.
        write("https-two/conf_bk/server.xml", "<SERVER/>");
        serverXml(8080);
        // $id evaluates to the VS id, and a relative result lies under the root, so VS https-one
        // gets root/https-one/docs (206).
        write("https-one/conf_bk/obj.conf", "<Object name=\"default\">\nNameTrans fn=\"document-root\" root=\"$id/docs\"\n");
        // $docroot comes from the shop VS's VARS (shopdocs), which gives root/shopdocs (207).
        write("https-one/conf_bk/second.obj.conf", "NameTrans fn=\"document-root\" root=\"$docroot\"\n");
        write("https-one/conf_bk/jvm12.conf", DISABLED);
        write("https-one/logs/access", "GET / 200\n");
        write("https-one/logs/errors", "failure\n");
        // Shop's relative webapps_file, web-apps.xml, resolves to this file under https-one/config
        // (209); its class-loader gives the classpath read at 241.
        write("https-one/config/web-apps.xml", APPS + "<web-app uri=\"/a\" dir=\"a\"/><web-app uri=\"/b\" dir=\"b\"/>"
            + "<class-loader classpath=\"lib/x.jar\"/></vs>");
        write("https-one/docs/web-apps.xml", APPS + "<web-app uri=\"/home\" dir=\"home\"/></vs>");
        server = new iWSServer(root.getPath());
        one = instance("https-one");
    }

    /**
     * ls1 carries the port and servername. The shop VS overrides its class's ls0 with ls1, so its
     * URLs use that port too. noapps sets only an ip and a docroot.
     */
    void serverXml(int port) throws Exception {
        write("https-one/conf_bk/server.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE SERVER SYSTEM \"server.dtd\">\n"
            + "<SERVER><LS id=\"ls1\" port=\"" + port + "\" servername=\"localhost\"/>"
            + "<LS id=\"ls0\" port=\"1\" servername=\"other\"/>"
            + "<VSCLASS id=\"defaultclass\" listensockets=\"ls1\"><VS id=\"https-one\"/>"
            + "<VS id=\"noapps\" ip=\"10.0.0.9\"><VARS docroot=\"x\"/></VS></VSCLASS>"
            + "<VSCLASS id=\"second\" listensockets=\"ls0\">"
            + "<VS id=\"shop\" urlhosts=\"shop.test\" listensockets=\"ls1\">"
            + "<VARS webapps_file=\"web-apps.xml\" docroot=\"shopdocs\"/></VS></VSCLASS></SERVER>");
    }

    /**
     * Creates the parent directories first, and returns the File so a caller can mark it
     * executable.
     */
    File write(String path, String content) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), content);
        return f;
    }

    String read(String path) throws Exception {
        return Files.readString(new File(root, path).toPath());
    }

    /**
     * Linear search by instance name; returns null when there is none.
     */
    iWSInstance instance(String name) throws Exception {
        for (Iterator it = server.getServerInstances(); it.hasNext();) {
            iWSInstance inst = (iWSInstance) it.next();
            if (inst.getName().equals(name))
                return inst;
        }
        return null;
    }

    /**
     * Keeps iteration order, so assertions on the list also check order.
     */
    static List<Object> list(Iterator it) {
        List<Object> l = new ArrayList<Object>();
        it.forEachRemaining(l::add);
        return l;
    }

    @Test
    void describesTheInstallationAndListsItsInstances() throws Exception {
        assertEquals(root.getPath(), server.getInstallDir());
        assertEquals(IserverInfo.VERSION, server.getName());
        iWSServer.setPlatForm(true);
        assertEquals("UNIX", iWSServer.getPlatform());
        assertEquals(8888, server.getAdminPort());
        List<Object> names = new ArrayList<Object>();
        for (Object inst : list(server.getServerInstances()))
            names.add(((iWSInstance) inst).getName());
        // Sorted because the iteration order is not asserted; https-admserv does not appear among
        // the names.
        names.sort(null);
        assertEquals(List.of("https-one", "https-two"), names);
    }

    @Test
    void readsTheListenerAndProbesIt() throws Exception {
        // Port 0 binds a free port; while the socket is open the probe reports RUNNING, and after
        // it closes STOPPED (136).
        try (ServerSocket listener = new ServerSocket(0)) {
            serverXml(listener.getLocalPort());
            assertEquals(listener.getLocalPort(), one.getPort());
            assertEquals("localhost", one.getServerName());
            assertEquals(IserverInfo.RUNNING, one.getServerStat());
        }
        assertEquals(IserverInfo.STOPPED, one.getServerStat());
    }

    @Test
    void startsAndStopsThroughTheInstanceScripts() throws Exception {
        // Each script records in https-one/state which one ran; here startServer runs restart.
        // These scripts need /bin/sh.
        write("https-one/restart", "#!/bin/sh\necho restarted > \"$(dirname \"$0\")/state\"\n").setExecutable(true);
        write("https-one/stop", "#!/bin/sh\necho stopped > \"$(dirname \"$0\")/state\"\n").setExecutable(true);
        one.startServer();
        assertEquals("restarted\n", read("https-one/state"));
        one.stopServer();
        assertEquals("stopped\n", read("https-one/state"));
        // With a start script exiting 1 added, startServer throws iWSException (149).
        write("https-one/start", "#!/bin/sh\nexit 1\n").setExecutable(true);
        // Rewriting the existing stop file keeps its executable bit, so stopServer runs it and
        // sees exit status 2.
        write("https-one/stop", "#!/bin/sh\nexit 2\n");
        assertThrows(iWSException.class, one::startServer);
        assertThrows(iWSException.class, one::stopServer);
    }

    @Test
    void switchesJavaDebugging() throws Exception {
        // Expected after enabling: every #j line is uncommented except the jdwp option, which
        // stays commented.
        String enabled = DISABLED.replace("#j", "j").replace("jvm.option=-Xrunjdwp", "#jvm.option=-Xrunjdwp");
        one.setDebug(true);
        assertEquals(enabled, read("https-one/conf_bk/jvm12.conf"));
        one.enableJPDADebug(8000);
        // enableJPDADebug activates the jdwp line and swaps suspend=n for address=8000.
        String jpda = enabled.replace("#jvm.option=-Xrunjdwp:transport=dt_socket,server=y,suspend=n",
            "jvm.option=-Xrunjdwp:transport=dt_socket,server=y,address=8000");
        assertEquals(jpda, read("https-one/conf_bk/jvm12.conf"));
        one.setDebug(false);
        // Disabling comments out every line starting with j except -Xmx64m; the jdwp line keeps
        // address=8000.
        assertEquals(jpda.replaceAll("(?m)^j(?!vm.option=-Xmx)", "#j"), read("https-one/conf_bk/jvm12.conf"));
        // The failing call must not create the missing jvm12.conf (165).
        assertThrows(iWSException.class, () -> instance("https-two").enableJPDADebug(8000));
        assertFalse(new File(root, "https-two/conf_bk/jvm12.conf").exists());
    }

    @Test
    void javaDebugCommandWritesTheTemporaryFile() throws Exception {
        File tmp = new File(root, "out.conf");
        // Runs JavaDebug in a child JVM with classes from target/classes relative to the working
        // directory; the settings arrive as system properties, and -enable as the argument.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
            "-DConfigFile=" + root + "/https-one/conf_bk/jvm12.conf", "-DTemporaryFile=" + tmp, "-DServer=https-one",
            "-DPort=9000", JavaDebug.class.getName(), "-enable").inheritIO().start();
        assertEquals(0, p.waitFor());
        assertTrue(Files.readString(tmp.toPath()).startsWith("jvm.enableDebug=1\n"));
        assertTrue(Files.readString(tmp.toPath()).contains("\njvm.option=-Xrunjdwp:transport=dt_socket,server=y,address=9000\n"));
        // The command writes only TemporaryFile; ConfigFile keeps its disabled content.
        assertEquals(DISABLED, read("https-one/conf_bk/jvm12.conf"));
    }

    @Test
    void readsAndWritesTheLogs() throws Exception {
        Vector logs = one.getLog();
        // Index 0 of getLog is the access log and index 1 the error log; getLog(one) opens a
        // stream on the file.
        assertEquals("GET / 200\n", new String(((LogFile) logs.get(0)).getLog(one).readAllBytes()));
        assertEquals("failure\n", new String(((LogFile) logs.get(1)).getLog(one).readAllBytes()));
        new File(root, "https-one/logs/errors").delete();
        assertThrows(iWSException.class, () -> new iWSErrorLog().getLog(one));
        // Each LogInfo.Write call appends one line to the instance's logs/debuglog.
        LogInfo.Write("https-one", "first");
        LogInfo.Write("https-one", "second");
        assertEquals("first\nsecond\n", read("https-one/logs/debuglog"));
    }

    @Test
    void findsVirtualServersAndTheirUrls() throws Exception {
        List<Object> ids = new ArrayList<Object>();
        for (Object vs : list(one.getVirtualServers()))
            ids.add(((iWSVirtualServer) vs).getVsId());
        // Virtual servers from both VSCLASS elements, in document order.
        assertEquals(List.of("https-one", "noapps", "shop"), ids);
        assertNull(one.getVirtualServer("nope"));
        // Host from urlhosts, port from ls1; a path without a leading slash gets one.
        assertEquals("http://shop.test:8080/app", one.getVirtualServer("shop").getURL("app").toString());
        // Without urlhosts, the VS ip is the host; without either (201), the listener's servername
        // is used.
        assertEquals("http://10.0.0.9:8080/", one.getVirtualServer("noapps").getURL("/").toString());
        assertEquals("http://localhost:8080/x/y", one.getVirtualServer("https-one").getURL("/x/y").toString());
    }

    @Test
    void findsTheDocRootAndTheWebAppsFile() throws Exception {
        assertEquals(root + "/https-one/docs", one.getVirtualServer("https-one").getDocRoot());
        assertEquals(root + "/shopdocs", one.getVirtualServer("shop").getDocRoot());
        assertEquals(root + "/https-one/docs/web-apps.xml", one.getVirtualServer("https-one").getWebAppsFile());
        assertEquals(root + "/https-one/config/web-apps.xml", one.getVirtualServer("shop").getWebAppsFile());
        assertNull(one.getVirtualServer("noapps").getWebAppsFile());
        iWSVirtualServer shop = one.getVirtualServer("shop");
        // The shop object remains, but server.xml no longer lists it, so getDocRoot throws.
        write("https-one/conf_bk/server.xml", "<SERVER><VSCLASS id=\"defaultclass\"/></SERVER>");
        assertThrows(iWSException.class, shop::getDocRoot);
    }

    @Test
    void listsDeploysAndDeletesWebApplications() throws Exception {
        iWSVirtualServer shop = one.getVirtualServer("shop");
        assertEquals(List.of("/a", "/b"), list(shop.getWebAppURI()));
        File war = new File(root, "cart.war");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war))) {
            zip.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
            zip.write("<web-app/>".getBytes());
        }
        assertEquals(1, shop.deployWebApplication("/cart", shop.getWebApp(war.getPath()), root + "/apps/cart"));
        assertEquals("<web-app/>", read("apps/cart/WEB-INF/web.xml"));
        // A folder as the source, with no target folder; redeploying /a replaces its entry and
        // moves it to the end (228).
        assertEquals(1, shop.deployWebApplication("/a", shop.getWebApp(root + "/apps/cart"), null));
        assertEquals(List.of("/b", "/cart", "/a"), list(shop.getWebAppURI()));
        assertEquals(1, shop.deleteWebApplication("/b", false));
        // Deleting a uri that is not deployed returns 0 instead of throwing.
        assertEquals(0, shop.deleteWebApplication("/b", false));
        assertEquals(List.of("/cart", "/a"), list(shop.getWebAppURI()));
        iWSVirtualServer noapps = one.getVirtualServer("noapps");
        assertThrows(iWSException.class, noapps::getWebAppURI);
        assertThrows(iWSException.class, () -> noapps.deployWebApplication("/c", noapps.getWebApp(war.getPath()), "c"));
    }

    @Test
    void readsAndSetsTheClassPath() throws Exception {
        iWSVirtualServer vs = one.getVirtualServer("https-one");
        String shared = root + "/https-one/config/web-apps.xml", home = root + "/https-one/docs/web-apps.xml";
        assertEquals("lib/x.jar", vs.getClassPath(shared));
        vs.setClassPath("lib/y.jar", shared);
        assertEquals("lib/y.jar", vs.getClassPath(shared));
        // Setting the classpath in the shared file keeps its web-app entries.
        assertEquals(List.of("/a", "/b"), list(one.getVirtualServer("shop").getWebAppURI()));
        // The home file has no class-loader, so this is null; setClassPath adds one.
        assertNull(vs.getClassPath(home));
        vs.setClassPath("lib/z.jar", home);
        assertEquals("lib/z.jar", vs.getClassPath(home));
    }

    @Test
    void updatesAndDeletesFilesOfAWebApplication() throws Exception {
        // getWebApp("cart") needs no deployed app; the update calls take a source file and a
        // destination folder.
        iWSWebApp app = one.getVirtualServer("shop").getWebApp("cart");
        File jsp = write("src/index.jsp", "v1"), jar = write("src/lib.jar", "jar"), dest = new File(root, "apps/cart");
        dest.mkdirs();
        assertEquals(1, app.updateJSP(jsp.getPath(), dest.getPath()));
        assertEquals(1, app.updateJar(jar.getPath(), dest.getPath()));
        write("src/index.jsp", "v2");
        assertEquals(1, app.updateJSP(jsp.getPath(), dest.getPath()));
        assertEquals("v2", read("apps/cart/index.jsp"));
        assertEquals("jar", read("apps/cart/lib.jar"));
        assertEquals(1, app.deleteJSP("index.jsp", dest.getPath()));
        assertFalse(new File(dest, "index.jsp").exists());
        assertEquals(0, app.deleteJSP("index.jsp", dest.getPath()));
        // A missing source file or destination folder gives 0 instead of an exception.
        assertEquals(0, app.updateJSP(root + "/src/missing.jsp", dest.getPath()));
        assertEquals(0, app.updateJar(jar.getPath(), root + "/nowhere"));
    }
}
