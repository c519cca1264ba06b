/*
 * Backs BaseLogger with java.util.logging, mapping debug to FINE, info to INFO, warn to WARNING
 * and error to SEVERE. The static initializer runs once when the class loads: it sets the
 * SimpleFormatter line format and opens the root logger to all levels.
 */
package io.garnozo.platform.core.impl.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JavaUtilLogger extends BaseLogger<Logger> {

  static {

    // SimpleFormatter fields: 1 date and time, 4 level, 3 logger name, 5 message, 6 throwable,
    // then a line separator.
    java.lang.System.setProperty("java.util.logging.SimpleFormatter.format",
        "%1$tc [%4$s] %3$s %5$s %6$s%n");
    Logger logger = Logger.getLogger("");
    // With the root at ALL, loggers with no level of their own report every level as loggable, so
    // all four strategies are active; handlers still apply their own levels when printing.
    logger.setLevel(Level.ALL);
  }

  private JavaUtilLogger(String loggerName) {
    super(
        loggerName,
        Logger.getLogger(loggerName),
        JavaUtilLogger::isDebugEnabled,
        JavaUtilLogger::isInfoEnabled,
        JavaUtilLogger::isWarnEnabled,
        JavaUtilLogger::isErrorEnabled);
  }

  public static JavaUtilLogger of(String loggerName) {
    return new JavaUtilLogger(loggerName);
  }

  static boolean isDebugEnabled(Logger logger) {
    return logger.isLoggable(Level.FINE);
  }

  static boolean isInfoEnabled(Logger logger) {
    return logger.isLoggable(Level.INFO);
  }

  static boolean isWarnEnabled(Logger logger) {
    return logger.isLoggable(Level.WARNING);
  }

  static boolean isErrorEnabled(Logger logger) {
    return logger.isLoggable(Level.SEVERE);
  }

  /**
   * Writes at the given level directly, skipping the per-level strategies chosen at construction.
   */
  public void log(Level level, String message, Throwable t) {
    logger.log(level, message, t);
  }

  @Override
  protected void logDebug(String msg, Throwable t) {
    logger.log(Level.FINE, msg, t);
  }

  @Override
  protected void logInfo(String msg, Throwable t) {
    logger.log(Level.INFO, msg, t);
  }

  @Override
  protected void logWarn(String msg, Throwable t) {
    logger.log(Level.WARNING, msg, t);
  }

  @Override
  protected void logError(String msg, Throwable t) {
    logger.log(Level.SEVERE, msg, t);
  }
}
