package shared.onyx.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import shared.onyx.util.Producer;
import shared.onyx.web.dto.WebLicenseInfoDto;
import shared.onyx.web.dto.WebLicenseInfoSearchDto;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

  private HttpServer server;
  private String method;
  private String query;
  private String body;

  @Before
  public void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/api/license/info", exchange -> {
      record(exchange);
      reply(exchange, 200, "[{\"groupIdShort\":\"4711\",\"contentId\":\"alps\",\"curBindCount\":\"1\","
          + "\"maxBindCount\":\"3\",\"firstBindTimeStamp\":\"1600000000000\",\"maxBindDuration\":\"365\","
          + "\"deviceIdHistory\":\"-dev1-\"}]");
    });
    server.createContext("/api/auth/login", exchange -> {
      record(exchange);
      reply(exchange, 403, "{\"message\":\"Wrong password\"}");
    });
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private void record(HttpExchange exchange) throws java.io.IOException {
    method = exchange.getRequestMethod();
    query = exchange.getRequestURI().getRawQuery();
    InputStream in = exchange.getRequestBody();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    for (int n; (n = in.read(buffer)) != -1;) bytes.write(buffer, 0, n);
    body = new String(bytes.toByteArray(), "UTF-8");
  }

  private static void reply(HttpExchange exchange, int status, String text) throws java.io.IOException {
    byte[] data = text.getBytes("UTF-8");
    exchange.sendResponseHeaders(status, data.length);
    exchange.getResponseBody().write(data);
    exchange.close();
  }

  private Producer url(final String path) {
    return new Producer() {
      @Override
      public Object produce() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
      }
    };
  }

  @Test
  public void postsRequestAsJsonAndReadsTheReplyList() throws Exception {
    RestClient<WebLicenseInfoDto> client =
        new RestClient<WebLicenseInfoDto>(url("/api/license/info"), WebLicenseInfoDto.class);

    Collection<WebLicenseInfoDto> infos =
        client.queryList(new WebLicenseInfoSearchDto(new String[] {"token-1", "token-2"}));

    assertEquals("POST", method);
    JSONObject sent = new JSONObject(body);
    assertEquals(WebLicenseInfoSearchDto.class.getName(), sent.getString("@type"));
    JSONArray tokens = sent.getJSONArray("tokens");
    assertEquals(2, tokens.length());
    assertEquals("token-2", tokens.getString(1));

    assertEquals(1, infos.size());
    WebLicenseInfoDto info = infos.iterator().next();
    assertEquals(4711L, info.getGroupIdShort());
    assertEquals("alps", info.getContentId());
    assertEquals(3, info.getMaxBindCount());
    assertEquals(1600000000000L, info.getFirstBindTimeStamp());
    assertEquals(365, info.getMaxBindDuration());
    assertEquals("-dev1-", info.deviceIdHistory);
  }

  @Test
  public void failingStatusReachesCallerWithServerMessage() throws Exception {
    RestClient<Object> client = new RestClient<Object>(url("/api/auth"), Object.class, false);
    try {
      client.forPath("login").queryOne(new QueryParams().addCredentials(new Credentials("a b@example.org", "p&w")));
      fail();
    } catch (DownloadIOException e) {
      assertEquals("email=a+b%40example.org&password=p%26w", query);
      assertEquals("Wrong password", DownloadIOException.getUserMessage(e));
    }
  }
}
