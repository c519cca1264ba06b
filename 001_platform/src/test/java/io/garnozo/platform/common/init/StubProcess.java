package io.garnozo.platform.common.init;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts a stand-in of the top folder stubs/ as the README does, as a subprocess on a free port, and
 * stops it when the test JVM ends. Its output goes to target/&lt;file name&gt;.log.
 */
public final class StubProcess {

    private StubProcess() {
    }

    /**
     * Passes the free port as the stand-in's first argument, then the args, and returns the port
     * once it answers.
     */
    public static int start(String javaFileName, String... args) {
        try {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            String gson = Path.of(Gson.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
            List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", gson,
                    "../stubs/" + javaFileName, String.valueOf(port)));
            command.addAll(List.of(args));
            File log = new File("target", javaFileName + ".log");
            Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            long deadline = System.currentTimeMillis() + 30_000;
            while (true) {
                try (Socket socket = new Socket("localhost", port)) {
                    return port;
                } catch (IOException e) {
                    if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                        throw new IllegalStateException("The stand-in " + javaFileName + " did not start, see " + log, e);
                    }
                    Thread.sleep(100);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
