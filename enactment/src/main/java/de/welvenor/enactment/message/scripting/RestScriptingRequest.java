/*
 * Request that lists scripts to run, read from XML whose root must bind to this class. Otherwise
 * read throws JAXBException.
 */
package de.welvenor.enactment.message.scripting;

import de.welvenor.enactment.converter.util.JaxbSupport;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request to run scripts: {@code <restScriptingRequest><script><name/><type/><code/></script>...}.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RestScriptingRequest {

    /**
     * Each script element becomes one entry in document order. Without any, the list stays empty,
     * not null.
     */
    @XmlElement(name = "script")
    private List<Script> scripts = new ArrayList<>();

    public static RestScriptingRequest read(InputStream in) throws JAXBException {
        return JaxbSupport.read(RestScriptingRequest.class, in);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Script> getScripts() {
        return this.scripts;
    }
}
