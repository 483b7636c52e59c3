package fendelor.k.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;


import fendelor.license.LicenseManager;

@RunWith(MidletTestRunner.class)
public class LicenseRequestTest {

    public static class TestMidlet extends MIDlet {
    }

    private LicenseServerStandIn server;

    @Before
    public void start() throws Exception {
        Robolectric.buildActivity(TestMidlet.class).setup();
        server = LicenseServerStandIn.start();
        System.setProperty("server.url", server.getBaseUrl());
    }

    @After
    public void stop() throws Exception {
        server.stop();
        System.clearProperty("server.url");
    }

    @Test
    public void licenseServerRefusesAndTheAppStaysLocked() throws Exception {
        LicenseRequest request = new LicenseRequest();
        request.sourceId = "vendor";

        request.execute();
        DialogParser reply = request.parseResponse();

        assertEquals(1, server.getRequestCount());
        assertTrue(reply.getParams().getBoolean("error"));
        assertNull(reply.getParams().get("license"));
        assertFalse(LicenseManager.getInstance().isReady());
    }
}
