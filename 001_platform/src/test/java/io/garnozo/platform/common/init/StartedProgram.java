package io.garnozo.platform.common.init;

import io.garnozo.platform.core.impl.crypto.CryptoServiceImpl;

import java.io.IOException;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.util.Base64;

/**
 * Starts the program once per test run, as MainRsw does, on free ports.
 */
public final class StartedProgram {

    public static final int HTTP_PORT = freePort();
    public static final int GRPC_PORT = freePort();

    static {
        System.setProperty("io.garnozo.platform.init.app.shared_web.httpserver.port", String.valueOf(HTTP_PORT));
        System.setProperty("io.garnozo.platform.init.app.shared_web.grpcserver.port", String.valueOf(GRPC_PORT));
        System.setProperty("io.garnozo.platform.web.grpc.reflection.service.add", "true");
        // The stand-in of the identity (1.1$5) and authentication (1.1$4) applications.
        String peerAppsUrl = "http://localhost:" + StubProcess.start("PeerApps.java", "../stubs/peer-apps.json");
        System.setProperty("1.1$5.baseUrl", peerAppsUrl);
        System.setProperty("1.1$4.baseUrl", peerAppsUrl);
        // A fresh key pair for the auth token crypto (Cryptos.AUTHN_CRYPTO, 1.24.3$1).
        KeyPair keyPair = new CryptoServiceImpl().generateNewKeyPair(null);
        System.setProperty("1.24.3$1.crypto.public.key", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
        System.setProperty("1.24.3$1.crypto.private.key", Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()));
        MainRsw.main(new String[0]);
        TestProvisioning.register();
    }

    private StartedProgram() {
    }

    /**
     * Touching this class starts the program, once.
     */
    public static void start() {
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
