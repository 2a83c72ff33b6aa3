package org.mirotro.lovelyenchant;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test gets the plugin started with an economy in a fresh server folder.
 */
abstract class ServerTest {

    @TempDir
    File dir;
    TestServer server;

    @BeforeEach
    void start() throws Exception {
        server = new TestServer(dir, true);
    }

    @AfterEach
    void stop() {
        server.close();
    }
}
