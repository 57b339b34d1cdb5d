/*
 * Carries the result of an activator run back as XML. The inherited status and message describe
 * the call itself, while the activation status, a summary and partial details hold what the
 * activator reported. Serialisation goes through JaxbSupport.write in UTF-8.
 */
package de.welvenor.enactment.message.activation;

import de.welvenor.enactment.converter.util.JaxbSupport;
import de.welvenor.enactment.message.RestResponse;
import de.welvenor.enactment.message.Status;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Answer to a {@link RestActivationRequest}: the call's status plus the activator's own outcome,
 * a summary and partial results.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RestActivationResponse extends RestResponse {

    /**
     * Outcome of the activator's script, set apart from the inherited call status, so a call can
     * report OK while the activation failed.
     */
    private ActivationStatus activationStatus;

    private ActivationResultDetail summary;

    /**
     * Each entry is written as its own partialResult element; the list starts empty, so nothing
     * set writes none.
     */
    @XmlElement(name = "partialResult")
    private List<ActivationResultDetail> partialResults = new ArrayList<>();

    public RestActivationResponse() {
    }

    /**
     * For error answers: sets the call status and message and leaves every activation field unset.
     */
    public RestActivationResponse(Status status, String message) {
        super(status, message);
    }

    public void setActivationStatus(ActivationStatus activationStatus) {
        this.activationStatus = activationStatus;
    }

    public ActivationResultDetail getSummary() {
        return this.summary;
    }

    public void setSummary(ActivationResultDetail summary) {
        this.summary = summary;
    }

    public void setPartialResults(List<ActivationResultDetail> partialResults) {
        this.partialResults = partialResults;
    }

    /**
     * Marshals through the context cached for this class, indented when formatted is true.
     */
    public static void write(RestActivationResponse response, OutputStream out, boolean formatted)
            throws JAXBException {
        JaxbSupport.write(response, out, formatted);
    }
}
