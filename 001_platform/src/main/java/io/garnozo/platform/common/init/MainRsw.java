package io.garnozo.platform.common.init;

import io.garnozo.platform.web.ApplicationStarter;

/**
 * Starts the shared_web application with its HTTP, gRPC and job servers. The ports come from the
 * starter's settings.
 */
public class MainRsw {

    public static void main(String[] args) {
        new ApplicationStarter("shared_web", "rsw")
                .setHttpServer(true)
                .setGrpcServer(true)
                .setJobServer(true)
                .start();
    }
}
