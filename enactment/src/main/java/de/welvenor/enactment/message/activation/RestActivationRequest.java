package de.welvenor.enactment.message.activation;

import de.welvenor.enactment.converter.util.JaxbSupport;
import de.welvenor.enactment.converter.util.UuidAdapter;

import java.io.InputStream;
import java.util.UUID;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Request to run the script of an activator element for an element of the workflow, on behalf of
 * a user of the process tool. Ids are canonical UUIDs or the identity form of
 * {@link de.welvenor.enactment.converter.util.StagesUuidConverter}.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RestActivationRequest {

    @XmlJavaTypeAdapter(UuidAdapter.class)
    public UUID activatorId;

    @XmlJavaTypeAdapter(UuidAdapter.class)
    public UUID elementId;

    public String username;

    public String title;

    public static RestActivationRequest read(InputStream in) throws JAXBException {
        return JaxbSupport.read(RestActivationRequest.class, in);
    }
}
