/*
 * Shows the contacts read by NmsMessage.readContacts as one shared paged list of at most 1000 rows
 * per page, with next and previous commands added only while there is more to page through. A load
 * runs through TaskExecutor, and its finish step either reports that nothing matched or calls
 * nextPage, so nextPage is the only path that fills the page after a load. A search stores a
 * lowercased prefix that the next load turns into skipCount, the index the first page starts at.
 * In multi-select mode each command first copies the checked rows of the current page into
 * visibleContacts, which grows across pages until addItem replaces it.
 */
package fendelor.contacts;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.ui.Form;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import onyx.android.AndroidPlatform;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;

import fendelor.store.IconLoader;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;
import fendelor.ui.ValueHolder;

public class ContactsList extends ItemContainer implements Runnable, CommandListener {

  private static final Command selectCommand = DisplayManager.selectCommand;
  private static final Command searchCommand = new Command(StringTable.lw, 8, 3);
  private static final Command nextCommand = new Command(StringTable.lU, 1, 1);
  private static final Command prevCommand = new Command(StringTable.lV, 1, 1);
  /**
   * Single shared list; addItem creates it on first use and reuses it afterwards, so allContacts,
   * pageEnd and searchPrefix carry over from earlier use.
   */
  private static ContactsList instance = null;

  public static void resetInstance() {
    instance = null;
  }

  /**
   * Full contact list from the last successful load, indexed by absolute position; pageStart and
   * pageEnd mark the half-open range of it shown on screen.
   */
  private Vector allContacts;
  /**
   * Contacts picked in multi-select mode, kept free of duplicates and collected from every page
   * visited.
   */
  private Vector visibleContacts;
  private ValueHolder listener;
  private int pageStart;
  private int pageEnd;
  private String searchPrefix;
  /**
   * Index of the first contact matching the last search prefix; nextPage uses it once as the page
   * start and then sets it back to 0.
   */
  private int skipCount;

  /**
   * Hands the shared list to listener and clears the selection and paging start; the rows are not
   * filled until reloadContacts or a search triggers a load.
   */
  public static ContactsList addItem(ValueHolder listener) {
    if (instance == null) {
      instance = new ContactsList();
    }

    instance.listener = listener;
    listener.setValue(instance);
    instance.visibleContacts = new Vector();
    instance.pageStart = 0;
    instance.skipCount = 0;
    return instance;
  }

  public Vector getVisibleContacts() {
    return visibleContacts;
  }

  /**
   * Adds only select and search; the paging methods add next and previous when a neighbouring page
   * exists.
   */
  private ContactsList() {
    super(StringTable.ly, 2);
    this.setTicker(null);
    instance = this;
    addCommand(selectCommand);
    addCommand(searchCommand);
    setCommandListener(this);
  }

  // 2 = a contacts load is pending
  private int pendingAction;

  @Override
  public void commandAction(Command c, Displayable displayable) {
    NmsMessage.syncSelection();
    if (NmsMessage.isMultiSelect() && allContacts != null) {
      int size = allContacts.size();
      int idx = pageStart;
      int k = 0;
      // k counts rows on the current page while i is the matching index into allContacts, so row 0
      // maps to pageStart; the i < size check keeps the index inside the list.
      for (int i = idx; i < pageEnd; i++) {
        if (isSelected(k++) && i < size) {
          Object contact = allContacts.elementAt(i);
          if (!visibleContacts.contains(contact)) {
            visibleContacts.addElement(contact);
          }
        }
      }
    }

    if (c == searchCommand) {
      DisplayManager.getHost().show(new SearchForm());
    } else if (c == nextCommand) {
      nextPage();
    } else if (c == prevCommand) {
      previousPage();
    } else {
      // The select command, and any command other than search, next and previous, ends the list
      // through the listener.
      listener.reset();
    }
  }

  /**
   * Asks for a search prefix of up to 32 characters; its select command reloads the contacts and
   * starts the list at the first name beginning with that prefix.
   */
  class SearchForm extends Form implements CommandListener {
    public SearchForm() {
      super(StringTable.lR);
      this.setTicker(null);
      addCommand(selectCommand);
      setCommandListener(this);

      searchField = new TextField(StringTable.lM, "", 32, 1);
      append(searchField);
    }

    private TextField searchField;

    @Override
    public void commandAction(Command c, Displayable displayable) {
      // The prefix is only stored here; loadContacts uses it and then clears it, so a later plain
      // reload starts from the first contact again.
      instance.searchPrefix = searchField.getString().trim().toLowerCase();
      instance.loadOrRedraw(true, 0);
    }
  }

  public void reloadContacts() {
    loadOrRedraw(true, 0);
  }

  // number of contacts shown per page
  private static final int MAX_ENTRIES = 1000;

  /**
   * Works from pageEnd of the shown page: with size 2500 and pageEnd 0 after a load, the pages are
   * 0 to 1000, 1000 to 2000, then 2000 to 2500 after clamping. A pending skipCount instead starts
   * the page at the match: 400 gives 400 to 1000, and 1500 gives 1500 to 2500.
   */
  private void nextPage() {
    int size = allContacts.size();

    // Returns before deleteAll, so when nothing follows, the current rows stay on screen.
    if (pageEnd >= size)
      return;

    deleteAll();
    if (skipCount > 0) {
      pageStart = skipCount;
      if (pageStart <= MAX_ENTRIES) {
        pageEnd = MAX_ENTRIES;
      } else {
        pageEnd = pageStart + MAX_ENTRIES;
      }
      skipCount = 0;
    } else {
      // With 1000 or fewer contacts pageStart is left as it is and the end is clamped to size
      // below.
      if (size <= MAX_ENTRIES) {
        pageEnd = MAX_ENTRIES;
      } else {
        pageStart = pageEnd;
        pageEnd += MAX_ENTRIES;
      }
    }
    if (pageEnd > size) {
      pageEnd = size;
    }

    if (pageStart > 0) {
      addCommand(prevCommand);
    } else {
      removeCommand(prevCommand);
    }
    for (int i = pageStart; i < pageEnd; i++) {
      NmsMessage.Contact p = (NmsMessage.Contact)allContacts.elementAt(i);
      appendItem(new ListItem(p.name, IconLoader.loadImage("dot.png"), p.detail));
    }

    if (pageEnd < size) {
      addCommand(nextCommand);
    } else {
      removeCommand(nextCommand);
    }

    DisplayManager.getHost().show(this);
  }

  /**
   * Steps back one page width from pageStart, so after a search start of 1400 the pages go 400 to
   * 1400, then 0 to 400.
   */
  private void previousPage() {
    if (pageStart <= 0)
      return;

    deleteAll();

    pageEnd = pageStart;
    pageStart -= MAX_ENTRIES;
    if (pageStart < 0)
      pageStart = 0;

    if (pageStart > 0) {
      addCommand(prevCommand);
    } else {
      removeCommand(prevCommand);
    }
    for (int i = pageStart; i < pageEnd; i++) {
      NmsMessage.Contact p = (NmsMessage.Contact)allContacts.elementAt(i);
      appendItem(new ListItem(p.name, IconLoader.loadImage("dot.png"), p.detail));
    }

    if (pageEnd < allContacts.size()) {
      addCommand(nextCommand);
    } else {
      removeCommand(nextCommand);
    }

    DisplayManager.getHost().show(this);
  }

  @Override
  public void run() {
    // The code is cleared before acting, so a repeated run without a new requestLoad does nothing.
    int code = pendingAction;
    pendingAction = 0;
    if (code == 2) {
      loadContacts();
    }
  }

  private void requestLoad() {
    pendingAction = 2;
    // On the UI thread the load starts at once; otherwise this object is posted to the UI thread
    // and run() starts it there.
    if (AndroidPlatform.instance.isUiThread()) {
      loadContacts();
    } else {
      DisplayManager.runOnUi(this);
    }
  }

  public void loadContacts() {
    TaskExecutor.execute(new Task() {
      @Override
      public void execute() {
        // finish below checks failure before it uses allContacts from this step.
        allContacts = NmsMessage.readContacts();
      }

      @Override
      public void finish() {
        if (failure == null) {
          skipCount = 0;
          pageStart = 0;

          if (allContacts != null) {

            // skip to the first contact whose name starts with the search prefix
            if (searchPrefix != null && searchPrefix.length() != 0) {
              Enumeration e = allContacts.elements();
              while (e.hasMoreElements()) {
                NmsMessage.Contact p = (NmsMessage.Contact)e.nextElement();
                if (p.name != null && p.name.toLowerCase().startsWith(searchPrefix)) {
                  break;
                }
                ++skipCount;
              }
              searchPrefix = null;
            }

            // skipCount equals the size when the list is empty or no name matches the search.
            if (allContacts.size() == skipCount) {
              Dialogs.showMessage("Kontaktsuche", "Kein Kontakt gefunden!");
            } else {
              // Setting pageEnd to pageStart, both 0 here, lets nextPage pass its early return and
              // build the first page, starting at skipCount when a match was found.
              pageEnd = pageStart;
              nextPage();
            }
          } else {
            instance.setTicker(null);

            listener.reset();
          }
        } else {
          Logger.logErrorWithCause("can't load PIM", failure);
          instance.setTicker(null);
          listener.reset();

        }
      }
    }, ExecutorId.PRIORITY_A);
  }

  /**
   * A false loadFlag only shows the list again, keeping the current page without reading the
   * contacts again.
   */
  private void loadOrRedraw(boolean loadFlag, int listIndex) {
    if (loadFlag) {
      requestLoad();
    } else {
      DisplayManager.getHost().show(this);
    }
  }

}
