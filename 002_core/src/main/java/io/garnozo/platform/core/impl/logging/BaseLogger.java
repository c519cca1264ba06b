/*
 * Common base for loggers that wrap a backend logger of type L. At construction each level's
 * enabled check runs once against the backend and fixes a Log strategy for that level: the real
 * writer when enabled, NOOP otherwise. The public level methods delegate to that strategy, which
 * formats and prefixes the message and then calls the matching protected logX hook a subclass
 * implements. trace goes to a shared TraceLog instead.
 */
package io.garnozo.platform.core.impl.logging;

import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Utils;

import java.util.function.Function;

public abstract class BaseLogger<L> implements Logger {

  private static final TraceLog TRACE_LOG = TraceLog.getTraceLog();

  private final String loggerName;

  protected final L logger;
  private final Log debug;
  private final Log info;
  private final Log warn;
  private final Log error;

  protected BaseLogger(String loggerName, L logger,
      Function<L, Boolean> debug, Function<L, Boolean> info,
      Function<L, Boolean> warn, Function<L, Boolean> error) {
    this.loggerName = loggerName;
    this.logger = logger;
    // Levels are checked only here, so a backend level changed after construction doesn't affect
    // this instance.
    this.debug = Utils.applyOr(logger, debug, false) ? Log.DEBUG : Log.NOOP;
    this.info = Utils.applyOr(logger, info, false) ? Log.INFO : Log.NOOP;
    this.warn = Utils.applyOr(logger, warn, false) ? Log.WARN : Log.NOOP;
    this.error = Utils.applyOr(logger, error, false) ? Log.ERROR : Log.NOOP;
  }

  @Override
  public String getLoggerName() {
    return loggerName;
  }

  @Override
  public void debug(RequestContext rc, Throwable t, String message, Object... arguments) {
    debug.log(rc, this, t, message, arguments);
  }

  @Override
  public void info(RequestContext rc, Throwable t, String message, Object... arguments) {
    info.log(rc, this, t, message, arguments);
  }

  @Override
  public void warn(RequestContext rc, Throwable t, String message, Object... arguments) {
    warn.log(rc, this, t, message, arguments);
  }

  @Override
  public void error(RequestContext rc, Throwable t, String message, Object... arguments) {
    error.log(rc, this, t, message, arguments);
  }

  @Override
  public void trace(RequestContext rc, String message, Object... arguments) {
    // trace skips the per-level strategies and always goes to TraceLog.
    TRACE_LOG.trace(rc, this, message, arguments);
  }

  protected abstract void logDebug(String msg, Throwable t);

  protected abstract void logInfo(String msg, Throwable t);

  protected abstract void logWarn(String msg, Throwable t);

  protected abstract void logError(String msg, Throwable t);
}
