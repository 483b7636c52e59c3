package javax.microedition.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.ContextWrapper;

import shared.onyx.microedition.lcdui.store.StorageMode;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Robolectric never loads javax.* classes into its sandbox, so MIDlet (and this test) run
   * outside it: the app's storage comes from a plain context wrapper.
   */
  @Before
  public void appStorage() throws IOException {
    final File files = tmp.newFolder("files");
    final File noBackup = tmp.newFolder("no_backup");
    MIDlet.a = new ContextWrapper(null) {
      @Override
      public File getFilesDir() {
        return files;
      }

      @Override
      public File getNoBackupFilesDir() {
        return noBackup;
      }
    };
  }

  @Test
  public void recordsSurviveCloseAndReopen() {
    i store = i.a("settings", true, StorageMode.KEEP_DURING_UNINTSTALL);
    int first = store.a("a@1".getBytes(), 0, 3);
    int second = store.a("xb@2x".getBytes(), 1, 3);
    store.a(first, "a@9".getBytes(), 0, 3);
    store.a();

    store = i.a("settings", false, StorageMode.KEEP_DURING_UNINTSTALL);
    e records = store.a(null, null, false);
    assertEquals(first, records.a());
    assertEquals(second, records.a());
    assertFalse(records.b());
    assertEquals("a@9", new String(store.c(first)));
    assertEquals("b@2", new String(store.c(second)));
    store.a(second);
    store.a();

    store = i.a("settings", false, StorageMode.KEEP_DURING_UNINTSTALL);
    records = store.a(null, null, false);
    assertEquals(first, records.a());
    assertFalse(records.b());
    store.a();
  }

  @Test
  public void enumerationKeptUpdatedSkipsDeletedAndTakesNewRecords() {
    i store = i.a("live", true, StorageMode.DEFAULT);
    int first = store.a(new byte[] {1}, 0, 1);
    int second = store.a(new byte[] {2}, 0, 1);
    e records = store.a(null, null, true);
    assertEquals(first, records.a());
    store.a(second);
    int third = store.a(new byte[] {3}, 0, 1);
    assertTrue(records.b());
    assertEquals(third, records.a());
    assertFalse(records.b());
    store.a();
  }

  @Test
  public void deletedStoreIsGone() {
    i.a("licences", true, StorageMode.KEEP_DURING_UNINTSTALL_ENCRYPTED).a();
    i.a("licences");
    try {
      i.a("licences", false, StorageMode.KEEP_DURING_UNINTSTALL_ENCRYPTED);
      fail();
    } catch (Exception expected) {
      assertTrue(expected instanceof IOException);
    }
  }
}
