package com.sgcp.cthy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import standin.PlatformServer;

/**
 * Base of the app's tests: the platform stand-in is up, and each test starts from a fresh process
 * state. Every test runs under this one configuration, so that all share one Robolectric sandbox
 * and with it the one stand-in server holding the ports.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected PlatformServer server;

    @Before
    public void startServer() {
        server = Screen.server();
    }

    /**
     * Static and singleton state is cleared after each test, because every test shares one sandbox
     * and would otherwise see the previous test's state.
     */
    @After
    public void resetProcessState() throws Exception {
        Screen.reset();
    }
}
