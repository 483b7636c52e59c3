package shared.onyx.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringTableManagerTest {

  private final Map<Field, Object> german = new HashMap<>();

  @Before
  public void keepGermanTexts() throws Exception {
    for (Field f : shared.onyx.langjava.StringTable.class.getFields()) german.put(f, f.get(null));
  }

  @After
  public void restoreGermanTexts() throws Exception {
    for (Map.Entry<Field, Object> e : german.entrySet()) e.getKey().set(null, e.getValue());
  }

  @Test
  public void englishReplacesTheGermanTexts() {
    assertEquals("Abgebrochen durch Benutzer", shared.onyx.langjava.StringTable.canceledByUser);
    // The start loads both tables; this one has no English table, which must not stop the next.
    new StringTableManager.LoadStrings("en", StringTable.class, shared.onyx.langjava.StringTable.class);
    assertEquals("Canceled by the user", shared.onyx.langjava.StringTable.canceledByUser);
    // Fields the English table does not set keep their German text.
    assertEquals("Unbenannt ", shared.onyx.langjava.StringTable.UNNAMED_POI);
    assertEquals("Abbrechen", StringTable.cancel);
  }

  @Test
  public void unknownLanguageFallsBackToEnglish() {
    assertTrue(StringTableManager.loadLanguage(shared.onyx.langjava.StringTable.class, "xx"));
    assertEquals("Canceled by the user", shared.onyx.langjava.StringTable.canceledByUser);
  }

  @Test
  public void germanLoadsNothingSoAnEarlierLanguageStays() {
    new StringTableManager.LoadStrings("it", new Class[] {null, shared.onyx.langjava.StringTable.class});
    new StringTableManager.LoadStrings("DE", new Class[] {shared.onyx.langjava.StringTable.class});
    assertEquals("Annullato dall'utente", shared.onyx.langjava.StringTable.canceledByUser);
  }
}
