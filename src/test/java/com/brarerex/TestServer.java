package com.brarerex;

import com.brarerex.stubs.LocalServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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
}
