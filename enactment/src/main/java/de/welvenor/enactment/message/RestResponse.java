package de.welvenor.enactment.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Status and message shared by every REST response; a response made with the no-argument
 * constructor reports {@link Status#OK}.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class RestResponse {

    private Status status = Status.OK;

    private String message;

    protected RestResponse() {
    }

    protected RestResponse(Status status) {
        this.status = status;
    }

    protected RestResponse(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
