/*
 * Maps between JobState and JobStateTO by constant name and passes null through. valueOf throws
 * IllegalArgumentException when a name exists in only one of the two enums.
 */
package de.welvenor.rtc.scriptscheduler.converter;

import de.welvenor.rtc.common.scriptscheduler.JobState;
import de.welvenor.rtc.common.scriptscheduler.JobStateTO;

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
		// This class cannot be instantiated by clients!
	}
}
