/*
 * Maps job states between the model enum and the transfer-object enum by constant name, returning
 * null for null; valueOf throws IllegalArgumentException if a name exists in only one of the two
 * enums.
 */
package de.welvenor.rtc.scriptscheduler.facade.impl.common;

import de.welvenor.rtc.scriptscheduler.facade.common.JobStateTO;
import de.welvenor.rtc.scriptscheduler.model.JobState;

public class JobStateTOConverter {

    public static JobStateTO convert(JobState state) {
        if (state == null) {
            return null;
        }
        return JobStateTO.valueOf(state.name());
    }

    public static JobState convert(JobStateTO state) {
        if (state == null) {
            return null;
        }
        return JobState.valueOf(state.name());
    }
    
    private JobStateTOConverter() {
    }
}
