package de.welvenor.enactment.message;

import javax.xml.bind.annotation.XmlEnum;

/**
 * Outcome of a REST call. The prefix names the side where an error arose: ALM_ for this server,
 * PROCESSOR_ for the process tool's processing.
 */
@XmlEnum
public enum Status {
    OK,
    ALM_UNEXPECTED,
    ALM_PROJECT_NOT_FOUND,
    ALM_UNSUPPORTED_MODEL,
    ALM_INSUFFICIENT_PERMISSIONS,
    PROCESSOR_UNEXPECTED
}
