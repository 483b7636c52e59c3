package javax.microedition.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.microedition.io.file.FileConnection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void fileConnectionWritesAndReadsBack() throws Exception {
    String url = "file://" + new File(tmp.getRoot(), "note.txt").getAbsolutePath();
    FileConnection out = (FileConnection) Connector.open(url, Connector.READ_WRITE);
    out.create();
    OutputStream os = out.openOutputStream();
    os.write("hello".getBytes("UTF-8"));
    out.close();

    FileConnection in = (FileConnection) Connector.open(url, Connector.READ);
    DataInputStream is = new DataInputStream(in.openInputStream());
    byte[] text = new byte[(int) in.getFileSize()];
    is.readFully(text);
    in.close();
    assertEquals("hello", new String(text, "UTF-8"));
  }

  @Test
  public void fileOpenedForReadingRefusesWriting() throws Exception {
    File file = tmp.newFile("map.pk");
    FileConnection fc = (FileConnection) Connector.open("file://" + file.getAbsolutePath(), Connector.READ);
    try {
      fc.openOutputStream();
      fail();
    } catch (Exception expected) {
      assertEquals(IOException.class, expected.getClass());
    }
  }

  @Test
  public void httpConnectionFetchesFromLoopbackServer() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/tour", exchange -> {
      byte[] body = "tour data".getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      HttpConnection c = (HttpConnection) Connector.open(
          "http://127.0.0.1:" + server.getAddress().getPort() + "/tour", Connector.READ_WRITE, true);
      c.setRequestMethod("GET");
      assertEquals(200, c.getResponseCode());
      assertEquals(9, c.getLength());
      InputStream in = c.openInputStream();
      assertEquals("tour data", new String(in.readAllBytes(), "UTF-8"));
      c.close();
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void serverSocketAcceptsClientOnLoopback() throws Exception {
    ServerSocketConnection server = (ServerSocketConnection) Connector.open("socket://:0");
    try {
      SocketConnection client = (SocketConnection) Connector.open("socket://127.0.0.1:" + server.getLocalPort());
      client.openOutputStream().write(42);
      client.openOutputStream().flush();
      SocketConnection accepted = (SocketConnection) server.acceptAndOpen();
      assertEquals(42, accepted.openInputStream().read());
      assertEquals("127.0.0.1", accepted.getAddress());
      accepted.close();
      client.close();
    } finally {
      server.close();
    }
  }

  @Test(expected = IOException.class)
  public void unknownProtocolIsRefused() throws Exception {
    Connector.open("comm:COM1;baudrate=4800");
  }
}
