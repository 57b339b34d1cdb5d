package de.welvenor.rtc.api.facade;

/**
 * Constant values for referencing internal message descriptors.
 */
public class ApiServiceConstants {

    /**
     * Key of an internal message descriptor. It is an identifier, not display text.
     */
    public static final String SAVE_PARAMETER_INCOMPLETE = "de.welvenor.stages.rtc.internal.saveParameterIncomplete"; //$NON-NLS-1$

    /**
     * This is private so the constants holder cannot be instantiated.
     */
    private ApiServiceConstants() {
	}

}
