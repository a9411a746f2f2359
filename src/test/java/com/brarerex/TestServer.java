package com.brarerex;

import com.brarerex.stubs.LocalServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/** Starts the local server of stubs/ on a copy of its data files and points the JVM at it; as a @Rule, for each test. */
public final class TestServer extends ExternalResource {

    /** The copy of the data files, which a test may change. */
    private File data;
    public LocalServer server;

    @Override
    protected void before() throws IOException {
        data = Files.createTempDirectory("server-data").toFile();
        for (File file : new File("stubs/data").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        server = LocalServer.start(data);
        server.useAsProxy();
    }

    @Override
    protected void after() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /** Replaces the data file of that name. */
    public void write(String name, String json) throws IOException {
        Files.write(new File(data, name + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The server for a test that closes it itself. */
    public static LocalServer start() throws IOException {
        TestServer test = new TestServer();
        test.before();
        return test.server;
    }

    /** Runs the main looper, its clock 50 ms a round, until the condition holds, as network answers arrive; fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Screens.settle(50);
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            Thread.sleep(20);
        }
    }
}
