/*
 * Reports the plug-in version, its build date and the host server's version as XML, next to the
 * inherited status and message. An error answer can be built from a status alone, leaving the
 * version fields unset.
 */
package de.welvenor.enactment.message.info;

import de.welvenor.enactment.converter.util.JaxbSupport;
import de.welvenor.enactment.message.RestResponse;
import de.welvenor.enactment.message.Status;

import java.io.OutputStream;
import java.util.Date;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** Plug-in version and build date, and the host server's version. */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RestInfoResponse extends RestResponse {

    private String pluginVersion;

    /**
     * A java.util.Date that JAXB writes as an xs:dateTime value.
     */
    private Date buildDate;

    private String rtcVersion;

    /**
     * Reports OK until setStatus changes it.
     */
    public RestInfoResponse() {
    }

    /**
     * Status only; the message stays null.
     */
    public RestInfoResponse(Status status) {
        super(status);
    }

    public RestInfoResponse(Status status, String message) {
        super(status, message);
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    public void setBuildDate(Date buildDate) {
        this.buildDate = buildDate;
    }

    /** The host server's version. */
    public void setRtcVersion(String rtcVersion) {
        this.rtcVersion = rtcVersion;
    }

    public static void write(RestInfoResponse response, OutputStream out, boolean formatted) throws JAXBException {
        // Writes UTF-8 XML, indented when formatted is true.
        JaxbSupport.write(response, out, formatted);
    }
}
