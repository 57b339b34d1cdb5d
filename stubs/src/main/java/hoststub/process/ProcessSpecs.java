/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;

import hoststub.Repository;
import hoststub.Services;

/** Reads and writes the process specification XML that a process area keeps in its process data. */
public final class ProcessSpecs {

    private ProcessSpecs() {
    }

    /**
     * The process specification XML of the project area of area, read from the stored project area's
     * process data (a working copy of a project area is read itself); null when it has none.
     */
    public static String read(IProcessArea area) throws TeamRepositoryException {
        IProcessArea projectArea = projectAreaOf(area);
        if (projectArea == null) {
            return null;
        }
        Object content = projectArea.getProcessData().get(ProcessArea.SPECIFICATION_KEY);
        if (!(content instanceof IContent)) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Services.get(IContentService.class).retrieveContent((IContent) content, out);
            return out.toString(StandardCharsets.UTF_8);
        } catch (TeamRepositoryException e) {
            throw e;
        } catch (Exception e) {
            throw new TeamRepositoryException("Failed to read the process specification", e);
        }
    }

    /** The parsed process specification of the project area of area; null when it has none. */
    public static Document readDocument(IProcessArea area) throws TeamRepositoryException {
        String xml = read(area);
        return xml == null ? null : parse(xml);
    }

    /** Stores xml as content and puts it into the process data of a working copy of a process area. */
    public static void store(IProcessArea workingCopy, String xml) throws TeamRepositoryException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        try {
            HashCode hash = HashCode.createHashCode(new ByteArrayInputStream(bytes));
            IContent content = Services.get(IContentService.class).storeContent3("application/xml", "UTF-8",
                    LineDelimiter.LINE_DELIMITER_NONE, new ByteArrayInputStream(bytes), bytes.length, null, hash);
            workingCopy.getProcessData().put(ProcessArea.SPECIFICATION_KEY, content);
        } catch (TeamRepositoryException e) {
            throw e;
        } catch (Exception e) {
            throw new TeamRepositoryException("Failed to store the process specification", e);
        }
    }

    /** Parses XML namespace-aware, without resolving external entities. */
    public static Document parse(String xml) throws TeamRepositoryException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new TeamRepositoryException("Invalid process specification XML: " + e.getMessage(), e);
        }
    }

    /** The element children of parent with this local name (all element children when name is null). */
    public static List<Element> children(Node parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && (name == null || name.equals(localName(child)))) {
                result.add((Element) child);
            }
        }
        return result;
    }

    /** Every element below root (root included) with this local name, in document order. */
    public static List<Element> descendants(Element root, String name) {
        List<Element> result = new ArrayList<>();
        collect(root, name, result);
        return result;
    }

    private static void collect(Element element, String name, List<Element> result) {
        if (name.equals(localName(element))) {
            result.add(element);
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                collect((Element) child, name, result);
            }
        }
    }

    static String localName(Node node) {
        String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    /** The project area of a process area: a project area itself, else the stored project area. */
    static IProcessArea projectAreaOf(IProcessArea area) {
        if (area == null) {
            return null;
        }
        if (area instanceof ProjectArea) {
            return area.isWorkingCopy() ? area : ProcessArea.current(area);
        }
        IProjectAreaHandle handle = area.getProjectArea();
        Object stored = handle == null ? null : Repository.get().find(handle);
        return stored instanceof IProcessArea ? (IProcessArea) stored : null;
    }
}
