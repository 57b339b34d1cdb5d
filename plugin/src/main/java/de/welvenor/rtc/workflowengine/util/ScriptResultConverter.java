/*
 * Turns the value returned by an activation script into a RestActivationResponse. The public
 * convert unwraps a Rhino NativeJavaObject, expects a StagesActivationResult inside, and copies
 * its summary and each partial result into the message types, mapping status strings to
 * ActivationStatus along the way. A null result gives an empty response and anything else throws.
 */
package de.welvenor.rtc.workflowengine.util;

import de.welvenor.enactment.message.Status;
import de.welvenor.enactment.message.activation.ActivationResultDetail;
import de.welvenor.enactment.message.activation.ActivationStatus;
import de.welvenor.enactment.message.activation.RestActivationResponse;
import de.welvenor.rtc.api.javascript.model.StagesActivationResult;
import de.welvenor.rtc.api.javascript.model.StagesActivationResultDetail;
import de.welvenor.rtc.common.scriptengine.ScriptExecutionException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.CheckForNull;

import org.mozilla.javascript.NativeJavaObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptResultConverter {

	private static final Logger LOGGER = LoggerFactory.getLogger(ScriptResultConverter.class);

	private RestActivationResponse convert(StagesActivationResult source) {
		RestActivationResponse target = new RestActivationResponse();
		StagesActivationResultDetail summary = source.getSummary();
		target.setActivationStatus(convertStatus(summary.getStatus()));
		target.setSummary(convertResultDetail(summary));
		target.setPartialResults(convertPartialResults(source.getPartialResults()));
		// Status OK only reports that the script result was converted; the activation outcome
		// itself is carried by the activation status set above.
		target.setStatus(Status.OK);
		target.setMessage("Successful executed activator");
		return target;
	}

	/**
	 * A missing status counts as SUCCESS; a string that is not an exact, case-sensitive enum
	 * constant name is logged with the list of valid names and becomes FAILURE, so a bad status
	 * never aborts conversion.
	 */
	private ActivationStatus convertStatus(@CheckForNull String status) {
		if (status == null) {
			return ActivationStatus.SUCCESS;
		}
		try {
			return ActivationStatus.valueOf(status);
		} catch (IllegalArgumentException e) {
			LOGGER.warn(new StringBuilder("Could not convert status ")
				.append(status)
				.append(" because it is no valid status. Valid values are ")
				.append(Stream.of(ActivationStatus.values())
						.map(Enum::name)
						.collect(Collectors.joining(", ")))
				.toString(),
			e);
			return ActivationStatus.FAILURE;
		}
	}

	private List<ActivationResultDetail> convertPartialResults(List<StagesActivationResultDetail> source) {
		List<ActivationResultDetail> target = new ArrayList<>();
		// Iterates the source list directly, so it must not be null; an empty list yields an empty
		// result list.
		for (StagesActivationResultDetail detail : source) {
			target.add(convertResultDetail(detail));
		}

		return target;
	}

	private ActivationResultDetail convertResultDetail(StagesActivationResultDetail source) {
		ActivationResultDetail target = new ActivationResultDetail();
		target.setMessage(source.getMessage());
		target.setMessageKey(source.getMessageKey());
		target.setStatus(convertStatus(source.getStatus()));
		target.setUrl(source.getUrl());
		return target;
	}

	public RestActivationResponse convert(@CheckForNull Object scriptResult) {
		if (scriptResult == null) {
			return new RestActivationResponse();
		}

		if (scriptResult instanceof NativeJavaObject) {
			Object response = ((NativeJavaObject) scriptResult).unwrap();
			if (response instanceof StagesActivationResult) {
				return convert((StagesActivationResult) response);
			}

			LOGGER.debug(new StringBuilder("The class returned by the script could not be converted. Class: ")
					.append(response.getClass().getName())
					.toString());
		}

		// Reached for any non-null value that is not a wrapped StagesActivationResult; the message
		// names the outer class, so a wrapped mismatch is only identified by the debug log above.
		throw new ScriptExecutionException(new StringBuilder("The class returned by the script could not be converted. Class: ")
				.append(scriptResult.getClass().getName())
				.toString());
	}
}
