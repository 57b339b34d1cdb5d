/*
 * Holds a summary detail and a list of partial details. The list starts empty, and
 * setPartialResults replaces it rather than appending to it.
 */
package de.welvenor.rtc.api.javascript.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StagesActivationResult {

	private StagesActivationResultDetail summary;

	private List<StagesActivationResultDetail> partialResults = new ArrayList<StagesActivationResultDetail>();

	public StagesActivationResult(StagesActivationResultDetail summary) {
		this.summary = summary;
	}

	public StagesActivationResultDetail getSummary() {
		return summary;
	}

	public void setSummary(StagesActivationResultDetail summary) {
		this.summary = summary;
	}

	public List<StagesActivationResultDetail> getPartialResults() {
		return partialResults;
	}

	/**
	 * Arrays.asList returns a fixed-size list backed by the given array, so adding to it throws
	 * and later writes to the array show through.
	 */
	public void setPartialResults(StagesActivationResultDetail[] partialResults) {
		this.partialResults = Arrays.asList(partialResults);
	}

}
