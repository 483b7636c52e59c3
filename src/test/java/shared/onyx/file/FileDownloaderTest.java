package shared.onyx.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private HttpServer server;
  private byte[] content = new byte[50000];

  @Before
  public void startServer() throws Exception {
    for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 7);
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/maps/area.apemap", exchange -> {
      exchange.sendResponseHeaders(200, content.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(content);
      }
    });
    server.createContext("/maps/missing.apemap", exchange -> {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
    });
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  @Test
  public void downloadReportsProgressAndStoresTheFile() throws Exception {
    File target = new File(tmp.getRoot(), "temp/area.apemap");
    final List<Long> positions = new ArrayList<Long>();
    final long[] length = new long[1];
    FileDownloader downloader = new FileDownloader(url("/maps/area.apemap"), "file://" + target.getAbsolutePath(), true) {
      @Override
      protected boolean onProgress(long total, long position) {
        length[0] = total;
        positions.add(position);
        return false;
      }
    };

    downloader.start();

    assertTrue(downloader.isDone());
    assertArrayEquals(content, Files.readAllBytes(target.toPath()));
    assertEquals(content.length, length[0]);
    assertTrue(positions.size() > 1);
    assertEquals(content.length, (long) positions.get(positions.size() - 1));
  }

  @Test
  public void errorStatusComesBackAsHttpStatusException() throws Exception {
    File target = new File(tmp.getRoot(), "missing.apemap");
    FileDownloader downloader = new FileDownloader(url("/maps/missing.apemap"), "file://" + target.getAbsolutePath(), false);
    try {
      downloader.start();
      fail();
    } catch (HttpStatusException e) {
      assertEquals(404, e.getStatus());
    }
    assertFalse(downloader.isDone());
    assertFalse(target.exists());
  }
}
