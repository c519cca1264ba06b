/*
 * Backs BaseLogger with an SLF4J logger fetched by name, using SLF4J's own level checks to choose
 * at construction which levels are active. Each protected hook calls the SLF4J method of the same
 * level with the message and throwable.
 */
package io.garnozo.platform.core.impl.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Slf4jLogger extends BaseLogger<org.slf4j.Logger> {

  /**
   * The constructor is private, so instances come only from of(), which makes a new instance on
   * each call.
   */
  private Slf4jLogger(String loggerName) {
    super(
        loggerName,
        LoggerFactory.getLogger(loggerName),
        org.slf4j.Logger::isDebugEnabled,
        org.slf4j.Logger::isInfoEnabled,
        org.slf4j.Logger::isWarnEnabled,
        org.slf4j.Logger::isErrorEnabled);
  }

  public static Slf4jLogger of(String loggerName) {
    return new Slf4jLogger(loggerName);
  }

  @Override
  protected void logDebug(String msg, Throwable t) {
    logger.debug(msg, t);
  }

  @Override
  protected void logInfo(String msg, Throwable t) {
    logger.info(msg, t);
  }

  @Override
  protected void logWarn(String msg, Throwable t) {
    logger.warn(msg, t);
  }

  @Override
  protected void logError(String msg, Throwable t) {
    logger.error(msg, t);
  }
}
