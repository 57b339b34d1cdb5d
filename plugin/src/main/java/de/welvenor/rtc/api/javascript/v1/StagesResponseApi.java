/*
 * Factory methods build activation results: a status string becomes a detail, and that detail
 * becomes the summary of a result.
 */
package de.welvenor.rtc.api.javascript.v1;

import de.welvenor.rtc.api.javascript.model.StagesActivationResult;
import de.welvenor.rtc.api.javascript.model.StagesActivationResultDetail;

public class StagesResponseApi {
   public StagesActivationResultDetail createActivationResultDetail(String status) {
    return new StagesActivationResultDetail(status);
  }

  public StagesActivationResult createActivationResult(StagesActivationResultDetail summary) {
    return new StagesActivationResult(summary);
  }
}
