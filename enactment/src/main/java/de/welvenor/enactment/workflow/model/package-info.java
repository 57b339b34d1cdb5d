/**
 * The workflow model that the process tool publishes into a project area (JAXB).
 * <p>
 * Every element is qualified in the namespace {@value Workflow#NAMESPACE}, written as the default
 * namespace. Only the root is named {@code workflow}; no other element name starts with
 * "workflow", because the configurator re-adds the namespace by replacing the text
 * {@code "<workflow"}. Element ids are UUIDs in the canonical form or the identity form of
 * {@link de.welvenor.enactment.converter.util.StagesUuidConverter}. References between objects
 * are ids (elements) or names (scripts), resolved by {@link Workflow#read}.
 *
 * <pre>
 * &lt;workflow xmlns="http://stages.methdopark.de/xsd/processor"&gt;
 *   &lt;process id metaModelIdentifier projectPath processCreationTime exportTime&gt;
 *     &lt;element id name shortName type uri parent dependent script&gt;
 *       &lt;attribute key value/&gt;*
 *       &lt;association type role target&gt; &lt;comment/&gt;? &lt;attribute key value/&gt;* &lt;/association&gt;*
 *       &lt;assignment type&gt; &lt;user username displayName/&gt; &lt;/assignment&gt;*
 *     &lt;/element&gt;*
 *     &lt;script name&gt;code&lt;/script&gt;*
 *     &lt;library name&gt;code&lt;/library&gt;*
 *     &lt;event issueType startState endState operationType boundElement enactedElement activator&gt;
 *       &lt;scriptParameters/&gt;? &lt;scriptRef&gt;script name&lt;/scriptRef&gt;*
 *     &lt;/event&gt;*
 *   &lt;/process&gt;*
 * &lt;/workflow&gt;
 * </pre>
 */
@XmlSchema(namespace = Workflow.NAMESPACE, elementFormDefault = XmlNsForm.QUALIFIED,
        xmlns = @XmlNs(prefix = "", namespaceURI = Workflow.NAMESPACE))
@XmlAccessorType(XmlAccessType.FIELD)
@XmlJavaTypeAdapter(value = UuidAdapter.class, type = UUID.class)
package de.welvenor.enactment.workflow.model;

import de.welvenor.enactment.converter.util.UuidAdapter;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
