package io.garnozo.platform.common.init;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts a stand-in of the top folder stubs/ as a subprocess on a free port, waits until it
 * answers and destroys it when the test JVM ends.
 */
public final class StubProcess {

    private StubProcess() {
    }

    /**
     * Returns the port, which is passed to the stand-in as its first argument.
     */
    public static int start(String javaFileName, String... args) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", Path.of(Gson.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(),
                Path.of("..", "stubs", javaFileName).toString(),
                String.valueOf(port)));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(Path.of("target", javaFileName + ".log").toFile())).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (long end = System.currentTimeMillis() + 30_000; ; Thread.sleep(100)) {
            try (Socket socket = new Socket("localhost", port)) {
                return port;
            } catch (IOException e) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("stand-in " + javaFileName + " did not start", e);
                }
            }
        }
    }
}
