/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.internal.common.model.settings;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.ibm.team.process.common.IProcessConfigurationElement;

/** An element of a process specification, read from its DOM element. */
public class ProcessConfigurationElement implements IProcessConfigurationElement {

    private final Element element;

    public ProcessConfigurationElement(Element element) {
        this.element = element;
    }

    @Override
    public String getName() {
        return localName(element);
    }

    @Override
    public IProcessConfigurationElement[] getChildren() {
        List<IProcessConfigurationElement> children = new ArrayList<>();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                children.add(new ProcessConfigurationElement((Element) child));
            }
        }
        return children.toArray(new IProcessConfigurationElement[0]);
    }

    /** The text of the element's own text nodes; null when it has none (or only white space between children). */
    @Override
    public String getCharacterData() {
        StringBuilder text = new StringBuilder();
        boolean hasText = false;
        boolean hasChildren = false;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
                hasText = true;
            } else if (child instanceof Element) {
                hasChildren = true;
            }
        }
        if (!hasText || (hasChildren && text.toString().trim().isEmpty())) {
            return null;
        }
        return text.toString();
    }

    @Override
    public String getAttribute(String name) {
        Attr attribute = element.getAttributeNode(name);
        if (attribute == null) {
            NamedNodeMap attributes = element.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Attr candidate = (Attr) attributes.item(i);
                if (name.equals(candidate.getLocalName())) {
                    return candidate.getValue();
                }
            }
            return null;
        }
        return attribute.getValue();
    }

    /**
     * The element as XML: names without namespace prefixes and without namespace declarations,
     * nested elements indented by one tab per level below indent, lines separated by lineDelimiter
     * (a newline when null).
     */
    public String toXML(String indent, String lineDelimiter) {
        StringBuilder out = new StringBuilder();
        write(element, indent == null ? "" : indent, lineDelimiter == null ? "\n" : lineDelimiter, out);
        return out.toString();
    }

    private static void write(Element element, String indent, String nl, StringBuilder out) {
        String name = localName(element);
        out.append(indent).append('<').append(name);
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            String attributeName = attribute.getName();
            if (attributeName.equals("xmlns") || attributeName.startsWith("xmlns:")) {
                continue;
            }
            out.append(' ').append(localName(attribute)).append("=\"").append(escape(attribute.getValue(), true)).append('"');
        }
        StringBuilder text = new StringBuilder();
        List<Element> children = new ArrayList<>();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            } else if (child instanceof Element) {
                children.add((Element) child);
            }
        }
        String characters = children.isEmpty() ? text.toString() : text.toString().trim();
        if (children.isEmpty() && characters.isEmpty()) {
            out.append("/>");
            return;
        }
        out.append('>').append(escape(characters, false));
        if (!children.isEmpty()) {
            for (Element child : children) {
                out.append(nl);
                write(child, indent + "\t", nl, out);
            }
            out.append(nl).append(indent);
        }
        out.append("</").append(name).append('>');
    }

    private static String localName(Node node) {
        String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    private static String escape(String text, boolean attribute) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append(attribute ? "&quot;" : "\""); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
