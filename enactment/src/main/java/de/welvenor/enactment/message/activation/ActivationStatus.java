package de.welvenor.enactment.message.activation;

import javax.xml.bind.annotation.XmlEnum;

/** Outcome of an activator script. */
@XmlEnum
public enum ActivationStatus {
    SUCCESS,
    FAILURE
}
