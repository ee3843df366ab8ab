// Stand-in for the web server's own DocRootBean: a small working replacement holding only what this library calls.
package com.meltatra.iws.admin.beans;

import com.meltatra.server.http.util.XmlNode;
import java.io.File;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Evaluates the variables of a virtual server's document root. */
public class DocRootBean {
    private static final Pattern VARIABLE = Pattern.compile("\\$([A-Za-z_][A-Za-z0-9_]*)");

    /**
     * Replaces $id by vsId and each other $name by the VARS attribute name of the VS, else of its
     * VSCLASS, else of the SERVER; a variable none defines stays as written. A relative result
     * stands under the server root (the NSES_SERVER_ROOT system property).
     */
    public static String evaluateDocroot(String vsId, String vsClassId, String docroot, XmlNode server) {
        XmlNode vsClass = child(server, "VSCLASS", vsClassId);
        XmlNode vs = vsClass == null ? null : child(vsClass, "VS", vsId);
        XmlNode[] scopes = { vs, vsClass, server };
        Matcher m = VARIABLE.matcher(docroot);
        StringBuffer res = new StringBuffer();
        while (m.find()) {
            String value = m.group(1).equals("id") ? vsId : null;
            for (int i = 0; value == null && i < scopes.length; i++) {
                XmlNode vars = scopes[i] == null ? null : scopes[i].findConfig("VARS");
                if (vars != null)
                    value = vars.getString(m.group(1), null);
            }
            m.appendReplacement(res, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(res);
        if (new File(res.toString()).isAbsolute())
            return res.toString();
        return new File(System.getProperty("NSES_SERVER_ROOT"), res.toString()).getPath();
    }

    private static XmlNode child(XmlNode parent, String name, String id) {
        Iterator it = parent.iterate(name);
        while (it.hasNext()) {
            XmlNode node = (XmlNode) it.next();
            if (id != null && id.equals(node.getString("id", null)))
                return node;
        }
        return null;
    }
}
