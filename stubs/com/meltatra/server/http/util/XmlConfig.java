// Stand-in for the web server's own XmlConfig: a small working replacement holding only what this library calls.
package com.meltatra.server.http.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML config file into XmlNode trees with the JDK's parser. The DTD of publicId comes
 * from the bundled resource dtdResource; any other external DTD is read as empty, so nothing is
 * fetched.
 */
public class XmlConfig {
    private final String file;
    private final String publicId;
    private final String dtdResource;

    public XmlConfig(String file, String publicId, String dtdResource) {
        this.file = file;
        this.publicId = publicId;
        this.dtdResource = dtdResource;
    }

    /** Returns a node above the file's root element. */
    public XmlNode parseConfig() throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        builder.setEntityResolver((pubId, systemId) -> {
            InputStream dtd = null;
            if (pubId != null && pubId.equals(publicId))
                dtd = XmlConfig.class.getResourceAsStream(dtdResource);
            return new InputSource(dtd != null ? dtd : new ByteArrayInputStream(new byte[0]));
        });
        XmlNode top = new XmlNode(null, "", null, "", 0);
        top.addChild(toNode(builder.parse(new File(file)).getDocumentElement()));
        return top;
    }

    private static XmlNode toNode(Element element) {
        XmlNode node = new XmlNode(null, element.getTagName(), null, "", 0);
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
            node.addChild(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue(), "", 0);
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Element)
                node.addChild(toNode((Element) child));
        return node;
    }
}
