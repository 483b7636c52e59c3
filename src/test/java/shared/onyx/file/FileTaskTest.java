package shared.onyx.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTaskTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private static String url(File file) {
    return "file://" + file.getAbsolutePath() + "/";
  }

  @Test
  public void copyTreeCopiesFoldersWithoutExcludedNamesAndDeleteRemovesTheTree() throws Exception {
    File source = tmp.newFolder("source");
    File sub = new File(source, "tracks");
    sub.mkdir();
    byte[] big = new byte[10000];
    for (int i = 0; i < big.length; i++) big[i] = (byte) i;
    Files.write(new File(source, "a.txt").toPath(), "alpha".getBytes("UTF-8"));
    Files.write(new File(sub, "b.trk").toPath(), big);
    Files.write(new File(source, "skip.tmp").toPath(), new byte[] {1});
    File target = new File(tmp.getRoot(), "copy/target");

    FileTask.copyTree(url(source), url(target), "skip", null);

    assertArrayEquals("alpha".getBytes("UTF-8"), Files.readAllBytes(new File(target, "a.txt").toPath()));
    assertArrayEquals(big, Files.readAllBytes(new File(target, "tracks/b.trk").toPath()));
    assertFalse(new File(target, "skip.tmp").exists());

    FileTask.deleteFile(url(target), null);

    assertFalse(target.exists());
    assertTrue(new File(sub, "b.trk").exists());
  }
}
