// Stand-in for the web server's own web application deployer: a small working replacement holding only what this library calls.
package unnamed;

import com.meltatra.server.http.util.XmlConfig;
import com.meltatra.server.http.util.XmlNode;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Deploys a web application into a virtual server's web-apps file and deletes it from there.
 * Relative paths stand under the server root.
 */
public class Deploy {
    public String webAppXmlFile;
    public String uriPath;
    public String warFileName;
    public String dirToExtract;
    private String serverRoot;

    public Deploy(String webAppXmlFile, String uriPath, String warFileName, String dirToExtract) {
        this.webAppXmlFile = webAppXmlFile;
        this.uriPath = uriPath;
        this.warFileName = warFileName;
        this.dirToExtract = dirToExtract;
    }

    public void setServerRoot(String serverRoot) {
        this.serverRoot = serverRoot;
    }

    /**
     * Extracts the war file into dirToExtract, or takes a folder where it stands, and adds a
     * web-app entry for uriPath under the vs element of the web-apps file, replacing one with the
     * same uri.
     */
    public void process(String serverRoot) throws Exception {
        setServerRoot(serverRoot);
        File war = file(warFileName);
        File dir = war;
        if (!war.isDirectory()) {
            dir = file(dirToExtract);
            extract(war, dir);
        }
        String xmlFile = file(webAppXmlFile).getPath();
        XmlNode config = new XmlConfig(xmlFile, null, null).parseConfig();
        XmlNode vs = config.findConfig("vs");
        XmlNode old = webApp(vs, uriPath);
        if (old != null)
            vs.removeChild(old);
        XmlNode entry = new XmlNode(vs, "web-app", null, "", 0);
        entry.addChild("uri", uriPath, "", 0);
        entry.addChild("dir", dir.getAbsolutePath(), "", 0);
        vs.addChild(entry);
        writeToXmlFile(config, xmlFile);
    }

    /** Removes the web-app entry of uri from the web-apps file; throws when there is none. */
    public void deleteWebApplication(String uri, String webAppXmlFile) throws Exception {
        String xmlFile = file(webAppXmlFile).getPath();
        XmlNode config = new XmlConfig(xmlFile, null, null).parseConfig();
        XmlNode vs = config.findConfig("vs");
        XmlNode entry = webApp(vs, uri);
        if (entry == null)
            throw new Exception(uri + " is not deployed in " + webAppXmlFile);
        vs.removeChild(entry);
        writeToXmlFile(config, xmlFile);
    }

    /** Writes a tree as XmlConfig.parseConfig returns it, a node above the root element. */
    public void writeToXmlFile(XmlNode config, String file) throws IOException {
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            for (XmlNode root : config.getChildren())
                write(out, root, "");
        }
    }

    private static void write(PrintWriter out, XmlNode node, String indent) {
        StringBuilder tag = new StringBuilder(indent).append('<').append(node.getName());
        boolean elements = false;
        for (XmlNode child : node.getChildren()) {
            if (child.isAttribute())
                tag.append(' ').append(child.getName()).append("=\"").append(escape(child.getValue())).append('"');
            else
                elements = true;
        }
        if (!elements) {
            out.println(tag.append("/>"));
            return;
        }
        out.println(tag.append('>'));
        for (XmlNode child : node.getChildren())
            if (!child.isAttribute())
                write(out, child, indent + "  ");
        out.println(indent + "</" + node.getName() + ">");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static XmlNode webApp(XmlNode vs, String uri) {
        Iterator it = vs.iterate("web-app");
        while (it.hasNext()) {
            XmlNode entry = (XmlNode) it.next();
            if (uri.equals(entry.getString("uri", null)))
                return entry;
        }
        return null;
    }

    private static void extract(File war, File dir) throws IOException {
        try (ZipFile zip = new ZipFile(war)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private File file(String path) {
        File f = new File(path);
        return f.isAbsolute() || serverRoot == null ? f : new File(serverRoot, path);
    }
}
