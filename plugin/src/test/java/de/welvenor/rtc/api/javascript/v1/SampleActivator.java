package de.welvenor.rtc.api.javascript.v1;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.welvenor.rtc.test.RunningHost;

/** The sample workflow's activator, run for its activity: it creates a workflow work item for the Task element. */
final class SampleActivator {

	static final String ACTIVATOR = "9c6d24a9-4852-4bad-9277-0ff37f1bd2bc";

	static final String ACTIVITY = "5b6eaf93-5601-40b2-a283-5b1dc6160dab";

	static final String TASK = "5c3405b3-939f-4b46-a0bb-3bf031fa5e8d";

	private SampleActivator() {
	}

	/** Runs the activator in the published workflow and answers the id of the work item it created. */
	static int createTaskWorkItem(String title) throws Exception {
		String response = RunningHost.executeActivator(ACTIVATOR, ACTIVITY, "bob", title);
		Matcher matcher = Pattern.compile("Created work item (\\d+)").matcher(response);
		if (!matcher.find()) {
			throw new AssertionError("No work item created: " + response);
		}
		return Integer.parseInt(matcher.group(1));
	}
}
