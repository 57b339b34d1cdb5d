package de.welvenor.enactment.message.scripting;

import de.welvenor.enactment.converter.util.JaxbSupport;

import java.io.InputStream;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request to replace the code of every script and library of a project area's workflow that has
 * the given name.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RestScriptPatchingRequest {

    private String scriptName;

    private String code;

    public static RestScriptPatchingRequest read(InputStream in) throws JAXBException {
        return JaxbSupport.read(RestScriptPatchingRequest.class, in);
    }

    public String getScriptName() {
        return this.scriptName;
    }

    public String getCode() {
        return this.code;
    }
}
