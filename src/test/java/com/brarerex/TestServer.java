package com.brarerex;

import com.brarerex.stubs.LocalServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Starts the local server of stubs/ on a copy of its data files and points the JVM at it. */
public final class TestServer {

    private TestServer() {
    }

    public static LocalServer start() throws IOException {
        File dir = Files.createTempDirectory("server-data").toFile();
        File[] files = new File("stubs/data").listFiles();
        for (File file : files) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        LocalServer server = LocalServer.start(dir);
        server.useAsProxy();
        return server;
    }

    /** Runs the main looper until the condition holds, as network answers arrive; fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            Thread.sleep(20);
        }
    }
}
