package shared.onyx.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.io.file.FileConnection;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FtpServerTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final FtpServer server = new FtpServer();
  private Socket control;
  private BufferedReader in;
  private OutputStream out;

  @After
  public void stop() throws Exception {
    if (control != null) control.close();
    server.stop2();
  }

  @Test
  public void clientSessionOverLoopback() throws Exception {
    File docs = serveDocs();
    try (FileOutputStream f = new FileOutputStream(new File(docs, "readme.txt"))) {
      f.write("hello".getBytes("UTF-8"));
    }

    assertEquals("220", code(in.readLine()));
    assertEquals("331", code(send("USER anonymous")));
    assertEquals("230", code(send("PASS guest")));
    assertEquals("200 Directory changed to /docs", send("CWD docs"));
    assertEquals("257 \"/docs\" is current directory", send("PWD"));

    Socket data = passive();
    assertEquals("150", code(send("LIST")));
    String listing = new String(readAll(data), "UTF-8");
    assertTrue(listing, listing.matches("-rw-r--r-- 1 ftp ftp 5 .* readme\\.txt\r\n"));
    assertEquals("226", code(in.readLine()));

    byte[] payload = new byte[70000];
    for (int i = 0; i < payload.length; i++) payload[i] = (byte) (i * 31);
    data = passive();
    assertEquals("150", code(send("STOR up.bin")));
    data.getOutputStream().write(payload);
    data.close();
    assertEquals("226", code(in.readLine()));

    data = passive();
    assertEquals("150", code(send("RETR up.bin")));
    assertArrayEquals(payload, readAll(data));
    assertEquals("226", code(in.readLine()));

    assertEquals("350", code(send("RNFR up.bin")));
    assertEquals("250", code(send("RNTO moved.bin")));
    assertTrue(new File(docs, "moved.bin").isFile());
    assertEquals("250", code(send("DELE moved.bin")));
    assertFalse(new File(docs, "moved.bin").exists());
    assertFalse(new File(docs, "up.bin").exists());

    // STOU stores under a name of its own in the current folder
    data = passive();
    assertEquals("150", code(send("STOU")));
    data.getOutputStream().write(payload);
    data.close();
    assertEquals("226", code(in.readLine()));
    assertTrue(in.readLine().endsWith("Generated file: /docs/ftp.dat"));
    assertArrayEquals(payload, java.nio.file.Files.readAllBytes(new File(docs, "ftp.dat").toPath()));

    ReplyTable table = new ReplyTable();
    assertEquals(table.reply(500, new FtpRequest("FOO"), null), send("FOO") + "\r\n");
    assertEquals(table.reply(550, new FtpRequest("RETR missing.txt"), null),
        send("RETR missing.txt") + "\r\n");
    assertEquals("221", code(send("QUIT")));
  }

  @Test
  public void restartedUploadKeepsTheBytesAlreadySent() throws Exception {
    File docs = serveDocs();
    assertEquals("220", code(in.readLine()));
    assertEquals("200", code(send("CWD docs")));

    byte[] payload = "first part, second part".getBytes("UTF-8");
    Socket data = passive();
    assertEquals("150", code(send("STOR big.bin")));
    data.getOutputStream().write(payload, 0, 12);
    data.close();
    assertEquals("226", code(in.readLine()));

    // The client resumes the upload after the 12 bytes the server already has.
    data = passive();
    assertEquals("350", code(send("REST 12")));
    assertEquals("150", code(send("STOR big.bin")));
    data.getOutputStream().write(payload, 12, payload.length - 12);
    data.close();
    assertEquals("226", code(in.readLine()));

    assertArrayEquals(payload, java.nio.file.Files.readAllBytes(new File(docs, "big.bin").toPath()));
  }

  /**
   * Serves the folder "docs" as "/docs", as TrackPaths.saveTracksPath serves "tracks", and connects.
   */
  private File serveDocs() throws Exception {
    File docs = tmp.newFolder("docs");
    int port;
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    ServerConfig config = new ServerConfig(port, "ftp", "127.0.0.1");
    config.addEntry("docs", FileConnection.withFileScheme(tmp.getRoot().getAbsolutePath()));
    server.start2(config);
    connect(port);
    return docs;
  }

  private void connect(int port) throws Exception {
    for (int i = 0; control == null; i++) {
      try {
        control = new Socket("127.0.0.1", port);
      } catch (java.net.ConnectException e) {
        if (i > 100) throw e;
        Thread.sleep(50);
      }
    }
    control.setSoTimeout(10000);
    in = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
    out = control.getOutputStream();
  }

  private String send(String command) throws Exception {
    out.write((command + "\r\n").getBytes("UTF-8"));
    out.flush();
    return in.readLine();
  }

  // Sends PASV and connects to the address and port of the 227 reply.
  private Socket passive() throws Exception {
    String reply = send("PASV");
    assertEquals("227", code(reply));
    String[] p = reply.substring(reply.indexOf('(') + 1, reply.indexOf(')')).split(",");
    assertEquals("127,0,0,1", p[0] + "," + p[1] + "," + p[2] + "," + p[3]);
    Socket data = new Socket("127.0.0.1", Integer.parseInt(p[4]) * 256 + Integer.parseInt(p[5]));
    data.setSoTimeout(10000);
    return data;
  }

  private static byte[] readAll(Socket data) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    InputStream is = data.getInputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = is.read(buf)) != -1; ) bytes.write(buf, 0, n);
    data.close();
    return bytes.toByteArray();
  }

  private static String code(String reply) {
    return reply.substring(0, 3);
  }
}
