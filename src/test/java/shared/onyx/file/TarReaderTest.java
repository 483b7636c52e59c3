package shared.onyx.file;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TarReaderTest {

  private static void entry(ByteArrayOutputStream tar, String name, byte[] data) {
    byte[] header = new byte[512];
    System.arraycopy(name.getBytes(), 0, header, 0, name.length());
    String size = String.format("%011o", data.length);
    System.arraycopy(size.getBytes(), 0, header, 124, size.length());
    tar.write(header, 0, 512);
    tar.write(data, 0, data.length);
    int padding = (512 - data.length % 512) % 512;
    tar.write(new byte[padding], 0, padding);
  }

  /** Each entry as its name, size and first 9 bytes. */
  private static List<String> read(ByteArrayOutputStream tar) throws Exception {
    final List<String> entries = new ArrayList<String>();
    new TarReader() {
      @Override
      protected void onEntry(DataInputStream stream, String name, long size) {
        try {
          byte[] data = new byte[(int) size];
          stream.readFully(data);
          entries.add(name + " " + size + " " + new String(data, 0, Math.min(9, data.length)));
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }
    }.readArchive(new ByteArrayInputStream(tar.toByteArray()));
    return entries;
  }

  @Test
  public void readArchiveListsTheEntriesWithTheirContent() throws Exception {
    byte[] first = new byte[700];
    for (int i = 0; i < first.length; i++) first[i] = (byte) ('a' + i % 26);
    ByteArrayOutputStream tar = new ByteArrayOutputStream();
    entry(tar, "maps/atlas.mf", first);
    entry(tar, "maps/x/map.mf", "Version=9".getBytes());
    tar.write(new byte[1024], 0, 1024);

    List<String> entries = read(tar);

    assertEquals(2, entries.size());
    assertEquals("maps/atlas.mf 700 abcdefghi", entries.get(0));
    assertEquals("maps/x/map.mf 9 Version=9", entries.get(1));
  }

  @Test
  public void readArchiveGoesOnPastADirectoryAndAnEmptyFile() throws Exception {
    ByteArrayOutputStream tar = new ByteArrayOutputStream();
    entry(tar, "maps/", new byte[0]);
    entry(tar, "maps/empty.txt", new byte[0]);
    entry(tar, "maps/x/map.mf", "Version=9".getBytes());
    tar.write(new byte[1024], 0, 1024);

    List<String> entries = read(tar);

    assertEquals(2, entries.size());
    assertEquals("maps/empty.txt 0 ", entries.get(0));
    assertEquals("maps/x/map.mf 9 Version=9", entries.get(1));
  }
}
