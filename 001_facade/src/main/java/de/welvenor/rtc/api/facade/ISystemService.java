package de.welvenor.rtc.api.facade;

import org.apache.commons.logging.Log;

/**
 * Single place for commons-logging loggers and version strings.
 */
public interface ISystemService {

  public abstract String getPluginVersion();

  /**
   * Version of RTC, kept apart from getPluginVersion so both can be reported.
   */
  public abstract String getRtcVersion();

  /**
   * @param aClass
   * <br>Use '<i>someInstance</i>.class' if you have an instance of the class (like <code>this</code>),
   * but cannot statically access the surrounding class (like within a subclassed Tab).
   * <br>Use '<i>{SurroundingClass}.class</i>' from within a static method or constructor, or if you have
   * access to the surrounding class in general.
   * @return a {@link Log} like {@link LogFactory#getLog(Class)}.
   */
  public abstract Log getLog(Class<?> aClass);

  /**
   *
   * @return <code>getLog(</code><i>{SurroundingClass}.class</i><code>)</code>
   * @see ISystemService#getLog(Class)
   */
  public abstract Log getDefaultLog();
}
