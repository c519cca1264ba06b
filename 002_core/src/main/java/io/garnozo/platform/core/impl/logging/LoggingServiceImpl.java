/*
 * Writes one comma-joined line per finished request to its own logger. Platform requests go to
 * "rl", while app and job logs go to "<appCode>-rl" and "<appCode>-jl" and use the values their
 * log object supplies. A failure while building the request line is swallowed unless
 * ExceptionService rethrows it, so logRequest reports false instead of breaking the request.
 */
package io.garnozo.platform.core.impl.logging;

import io.garnozo.platform.core.exception.ExceptionService;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.logging.AppRequestLog;
import io.garnozo.platform.core.logging.Loggable;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.logging.LoggingService;
import io.garnozo.platform.core.logging.RequestLog;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;

@ServiceBinding(service = "default", value = LoggingService.class)
public class LoggingServiceImpl implements LoggingService {

  /**
   * The singleton is created at class load, and the field initializers below read the app code
   * then, so RynsConfiguration must already be set up.
   */
  private static final LoggingServiceImpl SINGLETON = new LoggingServiceImpl();

  public static LoggingServiceImpl get() {
    return SINGLETON;
  }

  private final Logger requestLogger = Logger.getLogger("rl");
  private final Logger appRequestLogger = Logger.getLogger(RynsConfiguration.get().getAppCode() + "-rl");
  private final Logger jobRequestLogger = Logger.getLogger(RynsConfiguration.get().getAppCode() + "-jl");

  @Override
  public boolean logRequest(RequestContext rc, RequestLog log) {
    try {
      // Field order: request id, stop watch result, request class name without its package prefix,
      // success flag, response codes, request log string, response body log string, error message;
      // each is passed as a supplier.
      requestLogger.info(Strings.joinNullSafe(
          ",",
          "",
          () -> rc.getRequestId(),
          () -> log.getStopWatch().stop(),
          () -> Utils.applyOrNull(log.getRequest().getInputType().getRequestClass(), c -> c.getName().replaceFirst(c.getPackage().getName() + ".", "")),
          () -> !Output.isFailureOrErrorOrValidation(log.getResponse()),
          () -> Output.loggableResponseCodes(log.getResponse()),
          () -> log.getRequest().toLogString(),
          () -> Loggable.logStringOrNull(log.getResponse().getBody()),
          () -> log.getErrorMessage()));
      return true;
    } catch (Throwable e) {
      ExceptionService.reThrowIfNeeded(rc, e);
      return false;
    }
  }

  @Override
  public boolean logAppRequest(RequestContext rc, AppRequestLog log) {
    return logAppRequest(appRequestLogger, rc, log);
  }

  @Override
  public boolean logJobRequest(RequestContext rc, AppRequestLog log) {
    return logAppRequest(jobRequestLogger, rc, log);
  }

  /**
   * Returns true only after writing a non-empty value collection; a null log or no values writes
   * nothing and returns false.
   */
  private boolean logAppRequest(Logger logger, RequestContext rc, AppRequestLog log) {
    if (log != null) {
      Collection<Object> logValues = log.getLogValues();
      if (!Utils.isNullOrEmpty(logValues)) {
        logger.info(Strings.join(",", "", logValues));
        return true;
      }
    }
    return false;
  }
}
