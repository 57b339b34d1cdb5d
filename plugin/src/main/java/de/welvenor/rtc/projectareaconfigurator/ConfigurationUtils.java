/*
 * Reads, edits and writes a process specification held as a W3C DOM. readXml parses a string into
 * a Document, and the find methods locate nodes either through XPath or by scanning direct
 * children. updateConfigurationData replaces a configuration-data element: it first removes every
 * existing element with the same id, then appends a freshly built one under
 * /process-specification/project-configuration/data. writeXml serializes the edited tree with
 * four-space indentation. Errors from the XML libraries are wrapped in ConfigServiceException, and
 * the class keeps no state.
 */
package de.welvenor.rtc.projectareaconfigurator;

import de.welvenor.rtc.common.projectareaconfigurator.ConfigServiceException;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;

import javax.annotation.CheckForNull;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers for reading and editing the process specification DOM. Every failure surfaces as
 * a ConfigServiceException.
 */
public class ConfigurationUtils {

	/**
	 * Builds a configuration-data element owned by document but not yet attached to it, so the
	 * caller must append it. The content node may belong to another document, so it is deep-copied
	 * with importNode before appending, and the source tree stays unchanged.
	 */
	public static Element createConfigurationDataNode(Document document, String configurationDataId,
			String configurationDataNs, Node configurationDataContentNode) {
		Element configurationDataElement = document.createElement("configuration-data");
		configurationDataElement.setAttribute("id", configurationDataId);
		// The namespace is set as a plain xmlns:welvenor attribute, so the prefix declaration
		// appears on this element in the serialized output.
		configurationDataElement.setAttribute("xmlns:welvenor", configurationDataNs);
		Node importedConfigurationDataContentNode = document.importNode(configurationDataContentNode, true);
		configurationDataElement.appendChild(importedConfigurationDataContentNode);
		return configurationDataElement;
	}

	/**
	 * Returns the single data element at the fixed path. It throws unless exactly one node
	 * matches, so a missing container ends the call as well as a duplicated one, and a non-element
	 * match is rejected too.
	 */
	public static Element findConfigurationDataContainer(Document processSpecificationDocument) {
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			String xpathExpr = "/process-specification/project-configuration/data";
			XPathExpression dataXpathExpr = xpath.compile(xpathExpr);
			NodeList dataNodes = (NodeList) dataXpathExpr.evaluate(processSpecificationDocument, XPathConstants.NODESET);
			if (dataNodes.getLength() != 1) {
				throw new ConfigServiceException(
						String.format("Found more than one node while evaluating xpath expression '%s'!", xpathExpr));
			}
			Node dataNode = dataNodes.item(0);
			if (dataNode.getNodeType() != Node.ELEMENT_NODE) {
				throw new ConfigServiceException("Found invalid data node in process specification.");
			}
			return (Element) dataNode;
		} catch (ConfigServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ConfigServiceException("Failed to find data node in process specification!", e);
		}
	}

	/**
	 * Looks only directly under the data container. Returns the one match, returns null when there
	 * is none, and throws when two or more elements share the id, because callers expect ids to be
	 * unique there.
	 */
	@CheckForNull
	public static Node findConfigurationDataNode(Document processSpecificationDocument, String configurationDataId) {
		NodeList configurationDataNodes = findNodesByXPath(processSpecificationDocument,
				String.format("/process-specification/project-configuration/data/configuration-data[@id=\"%s\"]",
						configurationDataId));
		if (configurationDataNodes.getLength() == 1) {
			return configurationDataNodes.item(0);
		} else if (configurationDataNodes.getLength() > 1) {
			throw new ConfigServiceException(String.format(
					"Invalid project area configuration! Found more than one configuration-data object with id '%s'!",
					configurationDataId));
		} else {
			return null;
		}
	}

	/**
	 * Scans only direct children, in document order. Asking for Node.ELEMENT_NODE, for example,
	 * skips a leading whitespace text node and returns the first element; returns null when no
	 * child has the type.
	 */
	public static Node findFirstChildNodeOfType(Node parentNode, short nodeType) {
		NodeList childNodes = parentNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (nodeType == childNode.getNodeType()) {
				return childNode;
			}
		}
		return null;
	}

	/**
	 * A new XPath object is created on every call, so no instance is shared between callers. An
	 * absolute expression is evaluated against the document of rootNode. Any compile or evaluation
	 * error is rethrown with the expression in the message.
	 */
	public static NodeList findNodesByXPath(Node rootNode, String xpathExpression) {
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression xpathExpr = xpath.compile(xpathExpression);
			return (NodeList) xpathExpr.evaluate(rootNode, XPathConstants.NODESET);
		} catch (Exception e) {
			throw new ConfigServiceException(String.format("Failed to evaluate xpath expression '%s'!", xpathExpression), e);
		}
	}

	/**
	 * Unlike findFirstChildNodeOfType, this walks all direct children and throws on the second
	 * match. Returns null when no child has the type.
	 */
	public static Node findOnlyChildNodeOfType(Node parentNode, short nodeType) {
		NodeList childNodes = parentNode.getChildNodes();
		Node resultNode = null;
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (nodeType == childNode.getNodeType()) {
				// check that the node we are returning is actually the only
				// child of this type
				if (resultNode != null) {
					throw new ConfigServiceException("Found multiple nodes in configuration but expected only one!");
				}
				resultNode = childNode;
			}
		}
		return resultNode;
	}

	public static NodeList findOperationNodes(Node rootNode, String operationType, String operationId) {
		// The leading // searches the whole document containing rootNode. For example, type
		// "operation" and id "x" give //operation[@id="x"].
		String xpathExpr = String.format("//%s[@id=\"%s\"]", operationType, operationId);
		return ConfigurationUtils.findNodesByXPath(rootNode, xpathExpr);
	}

	/**
	 * Returns the given XML string with an added line break after the first
	 * comment.
	 * 
	 * @param xmlString
	 *            the XML document to pass.
	 * @return The given XML string with an added line break after the first
	 *         comment.
	 */
	private static String insertLineBreakAfterFirstComment(String xmlString) {
		// replaceFirst takes a regular expression, but "-->" has no metacharacters, so it matches
		// literally. Only the first occurrence gets the newline.
		return xmlString.replaceFirst("-->", "-->\n");
	}

	/**
	 * Validation is off and external entities and external DTDs are not loaded, so a DOCTYPE that
	 * points to an outside DTD is not fetched. namespaceAware decides whether prefixed names such
	 * as welvenor: are bound to namespaces.
	 */
	public static Document readXml(String xmlString, boolean namespaceAware) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(namespaceAware);
			dbf.setValidating(false);
			// do not resolve external entities or load external DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature name belongs to the Apache parser family. A factory that does not
			// support it makes setFeature throw, which ends in the ConfigServiceException below.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			return db.parse(new ByteArrayInputStream(xmlString.getBytes(Charset.forName("UTF-8"))));
		} catch (Exception e) {
			throw new ConfigServiceException("Failed to parse XML document!", e);
		}
	}

	/**
	 * Matches configuration-data elements with the id anywhere in the document, not only under the
	 * data container. No match is a no-op.
	 */
	public static void removeConfigurationData(Node rootNode, String configurationDataId) {
		try {
			NodeList configurationDataNodes = findNodesByXPath(rootNode,
					String.format("//configuration-data[@id=\"%s\"]", configurationDataId));
			removeNodes(configurationDataNodes);
		} catch (Exception e) {
			throw new ConfigServiceException(String.format("Failed to remove configuration node '%s'!", configurationDataId),
					e);
		}
	}

	/**
	 * Each removed node also loses a whitespace-only text sibling directly before it, so the
	 * re-indented output does not keep a blank line where the node was.
	 */
	public static void removeNodes(NodeList nodes) {
		try {
			Node node = null;
			Node parentNode = null;

			// Walks backwards because the list may be live, as getChildNodes is. With three
			// children, removing item 2 first leaves items 0 and 1 at their positions, whereas a
			// forward walk would skip nodes.
			for (int i = nodes.getLength() - 1; i >= 0; i--) {
				node = nodes.item(i);
				if (node != null) {
					parentNode = node.getParentNode();

					Node previousNode = node.getPreviousSibling();
					if ((previousNode != null) && (previousNode.getNodeType() == Node.TEXT_NODE)
							&& (previousNode.getNodeValue().trim().length() == 0)) {
						parentNode.removeChild(previousNode);
					}

					if (parentNode != null) {
						parentNode.removeChild(node);
					}
				}
			}
		} catch (Exception e) {
			throw new ConfigServiceException("Failed to remove nodes from XML document!");
		}
	}

	/**
	 * Empties each matching operation element by removing all of its children, but keeps the
	 * element itself and its attributes. removeNodes handles the live child list by walking it
	 * backwards.
	 */
	public static void removeOperationConfiguration(Node rootNode, String operationType, String operationId) {
		try {
			NodeList nodes = findOperationNodes(rootNode, operationType, operationId);
			for (int i = nodes.getLength() - 1; i >= 0; i--) {
				Node node = nodes.item(i);
				ConfigurationUtils.removeNodes(node.getChildNodes());
			}
		} catch (Exception e) {
			throw new ConfigServiceException(
					String.format("Failed to remove configuration '%s' from '%s' operation!", operationId, operationType),
					e);
		}
	}

	/**
	 * Removal comes first, so a null workflowNode simply deletes the entry. A non-null node
	 * requires the data container to exist exactly once, and the new element goes after the
	 * container's existing children.
	 */
	public static void updateConfigurationData(Document processSpecificationDocument, @CheckForNull Node workflowNode,
			String configurationDataId, String configurationDataNs) {
		try {

			removeConfigurationData(processSpecificationDocument, configurationDataId);
			if (workflowNode != null) {
				Element dataNode = findConfigurationDataContainer(processSpecificationDocument);

				Node newConfigurationDataNode = createConfigurationDataNode(processSpecificationDocument,
						configurationDataId, configurationDataNs, workflowNode);
				dataNode.appendChild(newConfigurationDataNode);
			}
		} catch (Exception e) {
			throw new ConfigServiceException("Failed to update Workflow!", e);
		}
	}

	/**
	 * Keeps the XML declaration and uses the Apache indent-amount property for four-space
	 * indentation. When the node's first child is a comment, a newline is added after the first
	 * "-->" in the text so the content after it starts on its own line.
	 */
	public static String writeXml(Node xml) {
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "yes");

			StringWriter stringWriter = new StringWriter();
			transformer.transform(new DOMSource(xml), new StreamResult(stringWriter));

			String xmlString = stringWriter.getBuffer().toString();

			if (xml.getFirstChild().getNodeType() == Node.COMMENT_NODE) {
				xmlString = ConfigurationUtils.insertLineBreakAfterFirstComment(xmlString);
			}

			return xmlString;
		} catch (Exception e) {
			throw new ConfigServiceException("Failed to update process specification from XML document.", e);
		}
	}

	/**
	 * Private so the class is used only through its static methods.
	 */
	private ConfigurationUtils() {
	}
}
