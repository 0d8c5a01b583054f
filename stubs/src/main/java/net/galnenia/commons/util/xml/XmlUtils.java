// Stand-in for the maker's net.galnenia.commons library (not available): XML on the JDK's DOM.
package net.galnenia.commons.util.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import net.galnenia.commons.util.UtilRuntimeException;

public final class XmlUtils {
    private XmlUtils() {
    }

    public static Document createDocument(InputStream in) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception ex) {
            throw new UtilRuntimeException(ex);
        }
    }

    /** the child elements of element that are named name */
    public static NodeList getChildElements(Element element, String name) {
        List<Node> children = new ArrayList<>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getNodeName()))
                children.add(n);
        return new NodeList() {
            @Override
            public Node item(int index) {
                return index < children.size() ? children.get(index) : null;
            }

            @Override
            public int getLength() {
                return children.size();
            }
        };
    }

    /** the text of the first child element named name, or null */
    public static String getElementValue(Element element, String name) {
        Node child = getChildElements(element, name).item(0);
        return child == null ? null : child.getTextContent();
    }
}
