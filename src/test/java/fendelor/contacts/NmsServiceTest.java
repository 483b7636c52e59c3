package fendelor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Map;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * NmsService over the SMS stand-in (javax.b) and the web-service stand-in.
 */
@RunWith(MidletTestRunner.class)
public class NmsServiceTest {

  private NmsService service;

  @Before
  public void startService() throws Exception {
    MIDlet.a = RuntimeEnvironment.getApplication();
    javax.b.c.install();
    service = new NmsService(null) {};
    service.start();
  }

  @After
  public void closeService() {
    NmsService.close();
    NmsService.clearInstance();
  }

  @Test
  public void textMessageArrivesAtReceivingService() throws IOException {
    NmsMessage out = new NmsMessage(0, null, "+4917012345", "Treffpunkt Hütte", null);

    assertTrue(service.sendRequest(out) > 0);

    NmsMessage[] received = NmsMessage.fetchPending();
    assertEquals(1, received.length);
    assertEquals("Treffpunkt Hütte", received[0].name);
    assertEquals("sms://+4917012345:7500", received[0].getSender());
    assertEquals("Treffpunkt Hütte", NmsMessage.load(10)[0].name);

    // a text that begins with '#' arrives as it was written
    assertTrue(service.sendRequest(new NmsMessage(0, null, "+4917012345", "#2 am Gipfel", null)) > 0);
    assertEquals("#2 am Gipfel", NmsMessage.fetchPending()[0].name);
  }

  @Test
  public void messageOf160CharactersIsNotSent() throws IOException {
    StringBuilder text = new StringBuilder();
    while (text.length() < 160) {
      text.append("x");
    }
    NmsMessage out = new NmsMessage(0, null, "+4917012345", text.toString(), null);

    assertEquals(0, service.sendRequest(out));
    assertNull(NmsMessage.fetchPending());
  }

  @Test
  public void webMessageIsPostedToService() throws IOException {
    NmsWebServiceStandIn web = NmsWebServiceStandIn.start();
    try {
      NmsMessage out = new NmsMessage(NmsMessage.WEB, null, web.getUrl(), "Gipfel erreicht", null);
      out.attach(new shared.onyx.geo.Coordinate(47.25, 11.5, -1));

      service.sendRequest(out);

      Map<String, String> post = web.getReceived().get(0);
      assertEquals("Gipfel erreicht", post.get("nms-text"));
      assertEquals("@47.25,11.5", post.get("nms-positions"));
      assertNull(NmsMessage.fetchPending());
    } finally {
      web.stop();
    }
  }
}
