/*
 * Handles the start request by starting the one JobServerImpl and returning it in the response
 * body. No input is validated. If starting fails, for example on a second start, an error code
 * with the exception's class name and message is added to out. The failure is then logged and
 * rethrown wrapped in RynsException.
 */
package io.garnozo.platform.web.job;

import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.response.ResponseCodeTypes;

@HandlerBinding(JobServerStart.In.class)
public class JobServerStartHandler implements SimpleHandler<JobServerStart.In, JobServerStart.Out> {

    private static final Logger LOGGER = Logger.getLogger(JobServerStartHandler.class);

    private static final JobServerStartHandler SINGLETON = new JobServerStartHandler();

    private JobServerStartHandler() {}

    public static JobServerStartHandler get() {
        return SINGLETON;
    }

    @Override
    public void doValidate(RequestContext rc, JobServerStart.In in, Output.Buildable<JobServerStart.Out> out) {}

    @Override
    public void doProcess(RequestContext rc, JobServerStart.In in, Output.Buildable<JobServerStart.Out> out) {
        try {
            JobServer server = JobServerImpl.get();
            server.start();
            out.body.set(new Resp(server));
            out.addSuccessResponseCode(rc, in);
        } catch (Exception e) {
            // The format is class name, a colon, the message and a trailing space.
            String errMsg = String.format("%s: %s ", e.getClass().getName(), e.getMessage());
            out.addResponseCode(ResponseCodeTypes.ERROR.newCode(rc, in, errMsg));
            LOGGER.error(e, "Http server failed to start: %s", errMsg);
            // The exception still propagates after the error code has been recorded on out.
            throw new RynsException(e);
        }
    }

    /**
     * Minimal output that holds the server instance that was started.
     */
    private static class Resp implements JobServerStart.Out {

        private final JobServer jobServer;

        private Resp(JobServer jobServer) {
            this.jobServer = jobServer;
        }

        @Override
        public JobServer getJobServer() {
            return jobServer;
        }
    }
}
