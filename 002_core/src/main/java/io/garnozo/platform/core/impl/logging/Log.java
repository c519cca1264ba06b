/*
 * One strategy per log level: each constant forwards to one BaseLogger hook, and NOOP drops the
 * message. log formats the message with its arguments, prefixes the request id when a context is
 * given and trims the text to 64 KB before dispatch. The private constructor limits instances to
 * the constants declared here.
 */
package io.garnozo.platform.core.impl.logging;

import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Utils;

abstract class Log {
  static final Log NOOP = new Log() {
    @Override
    void log(BaseLogger<?> logger, String msg, Throwable t) {
    }
  };

  static final Log DEBUG = new Log() {
    @Override
    void log(BaseLogger<?> logger, String msg, Throwable t) {
      logger.logDebug(msg, t);
    }
  };

  static final Log INFO = new Log() {
    @Override
    void log(BaseLogger<?> logger, String msg, Throwable t) {
      logger.logInfo(msg, t);
    }
  };

  static final Log WARN = new Log() {
    @Override
    void log(BaseLogger<?> logger, String msg, Throwable t) {
      logger.logWarn(msg, t);
    }
  };

  static final Log ERROR = new Log() {
    @Override
    void log(BaseLogger<?> logger, String msg, Throwable t) {
      logger.logError(msg, t);
    }
  };

  private Log() {
  }

  public void log(RequestContext rc, BaseLogger<?> logger, Throwable t, String msg, Object... arguments) {
    // With no arguments the message skips String.format, so literal '%' characters in it are kept
    // as they are.
    if (Utils.isNullOrEmpty(arguments)) {
      log(rc, logger, msg, t);
    } else {
      log(rc, logger, String.format(msg, Logger.loggableArgs(arguments)), t);
    }
  }

  void log(RequestContext rc, BaseLogger<?> logger, String msg, Throwable t) {

    if (rc != null) {
      // The request id goes first, e.g. id "r1" and message "done" give "[r1] done".
      log(logger, Logger.trimTo64KB(String.format("[%s] %s", rc.getRequestId(), msg)), t);
    } else {
      log(logger, Logger.trimTo64KB(msg), t);
    }
  }

  abstract void log(BaseLogger<?> logger, String msg, Throwable t);
}
