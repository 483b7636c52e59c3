package shared.onyx.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import shared.onyx.m.pack.PkHeader;

@RunWith(PackLoaderTest.Runner.class)
public class PackLoaderTest {

  /**
   * Robolectric never loads javax.* classes in its sandbox, so the file connection's seekable
   * stream (javax.microedition.io.file) implements the AdvanceListener of the outer class loader.
   * PkReader casts to that interface, so it must come from the outer loader here too.
   */
  public static class Runner extends RobolectricTestRunner {
    public Runner(Class<?> testClass) throws InitializationError {
      super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
      return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
          .doNotAcquireClass(AdvanceListener.class.getName()).build();
    }
  }

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * A .pk2 with one folder holding one file: the header as PkHeader writes it, the folder index
   * (hash, offset), the folder's file table (name hash, offset, size), then the file data.
   */
  private String writePack(byte[] data) throws Exception {
    return writePack(0, data.length, data, false);
  }

  /**
   * As above, with atlas.mf at offset, size bytes long, and tail after the table; a split pack's
   * first part ends with tail.
   */
  private String writePack(int offset, int size, byte[] tail, boolean split) throws Exception {
    PkHeader header = new PkHeader();
    header.version = Arrays.copyOf("2.0".getBytes(), 16);
    header.blockSize = 1L << 30;
    header.depth = 3;
    header.fileSize = 4096;
    header.title = "Alpen Nord".getBytes("UTF-8");
    header.titleLength = header.title.length;
    if (split) header.blockSize = header.byteSize() + 4 + 16 + 16 + tail.length;

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    header.writeTo(out);
    int headerSize = bytes.size();
    out.writeInt(1);
    out.writeLong(".pk2".hashCode());
    out.writeLong(headerSize + 4 + 16);
    out.writeInt(1);
    out.writeInt("atlas.mf".hashCode());
    out.writeInt(offset);
    out.writeInt(size);
    out.write(tail);

    File pack = tmp.newFile("alps.pk2");
    Files.write(pack.toPath(), bytes.toByteArray());
    return "file://" + pack.getAbsolutePath();
  }

  @Test
  public void packWrittenWithItsHeaderReadsBack() throws Exception {
    byte[] atlas = "MapDescription=Alps\nVersion=9\n".getBytes("UTF-8");
    String pack = writePack(atlas);

    ConnectionStream in = PackLoader.open(pack + "/atlas.mf", null, 2);
    byte[] read = in.readAll();
    in.close();
    assertEquals(new String(atlas, "UTF-8"), new String(read, "UTF-8"));

    ContentSource meta = PackLoader.loadPackMeta(pack + "/atlas.mf");
    assertEquals("Alpen Nord", meta.getName());
    assertEquals(4096, meta.getSize());
    assertEquals(3, meta.getModified());

    assertNull(PackLoader.open(pack + "/missing.mf", null, 2));
  }

  @Test
  public void fileInTheSecondPartOfASplitPackReadsBack() throws Exception {
    byte[] atlas = "MapDescription=Alps\nVersion=9\n".getBytes("UTF-8");
    // The first part ends with 8 bytes of another file; atlas.mf starts the second part.
    String pack = writePack(8, atlas.length, "XXXXXXXX".getBytes(), true);
    Files.write(tmp.newFile("alps_2.pk2").toPath(), atlas);

    ConnectionStream in = PackLoader.open(pack + "/atlas.mf", null, 2);
    byte[] read = in.readAll();
    in.close();
    assertEquals(new String(atlas, "UTF-8"), new String(read, "UTF-8"));
  }
}
