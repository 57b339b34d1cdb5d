package de.welvenor.rtc.api.javascript.v0;

import org.apache.commons.logging.Log;

/**
 * Exposes logging via API.
 */
@Deprecated
public class LogFactory {

  /**
   * Every caller shares the one "de.welvenor.stages.rtc" logger, whatever the calling class.
   */
  public static Log getLog() {
    return com.ibm.team.repository.common.LogFactory.getLog("de.welvenor.stages.rtc");
  }
}
