/*
 * Builds a vertical bar made of a fixed-height top row, a separator, a caller-supplied content
 * view of fixed height and a second separator. The top row holds a command button on the left, a
 * centred search field or label with a progress spinner, and a menu button on the right. Typed
 * queries reach the overridable onQueryChanged hook. The menu button opens a context menu built
 * from menuItems plus BACK_COMMAND, and each chosen command goes to the listener given to
 * setCommandListener. Showing and hiding go through the DisplayController singleton, and
 * onAreaResized recomputes the content height and re-adds the content view.
 */
package onyx.microedition.lcdui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.ui.CommandListener;
import javax.microedition.ui.ContextMenuHost;
import javax.microedition.ui.DisplayController;
import javax.microedition.ui.WidgetHost;
import javax.microedition.midlet.MIDlet;

import onyx.core.ON;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Widget;

public abstract class SearchableBar extends LinearLayout
  implements android.view.MenuItem.OnMenuItemClickListener, ContextMenuHost, Widget
{
  private CommandListener commandListener;
  private int contentHeight, scaleUnit;
  private RelativeLayout searchContainer;
  private View contentView, separator;
  /**
   * Commands listed, in order, in the context menu; each one's index becomes its item id.
   */
  private Vector<javax.microedition.ui.Command> menuItems = new Vector<javax.microedition.ui.Command>();
  /**
   * Set after the first registerForContextMenu call so that openMenu registers the view only once.
   */
  private boolean contextMenuRegistered;
  private LinearLayout inputContainer;
  private ProgressBar progressBar;
  private ArrowButton menuButton, commandButton;
  private final int backgroundColor = 0xffafafaf;
  /**
   * Copied from the cmd and plus arguments; the click handlers check them, so a button built
   * without its icon ignores taps.
   */
  private boolean leftButtonEnabled, rightButtonEnabled;
  private TextView inputView;
  /**
   * Set only when the origin is a Displayable; otherwise getDisplayable returns null.
   */
  private javax.microedition.ui.Displayable displayable;
  private String widgetId;

  /**
   * Builds a non-searchable bar that shows absentMsg as a plain label and has no origin, so
   * getWidgetId falls back to the class name.
   */
  public SearchableBar(String absentMsg, boolean cmd, boolean plus)
  {
    this(absentMsg, cmd, false, plus, null);
  }

  public SearchableBar(String absentMsg, boolean cmd, boolean plus, Object origin)
  {
    this(absentMsg, cmd, false, plus, origin);
  }

  /**
   * cmd enables the left button and draws its X, plus enables the right button and draws its
   * squares, searchable picks an editable field over a label, and origin sets the widget id.
   */
  public SearchableBar(String absentMsg, boolean cmd, boolean searchable, boolean plus, Object origin)
  {
    super(MIDlet.a());
    final int size = MIDlet.dpToPx(36),
      margin = MIDlet.dpToPx(3);

    // A Displayable origin supplies both the displayable and its widget id; any other non-null
    // origin gives only its toString as the id, and null leaves both unset.
    if (origin!=null)
    if (origin instanceof javax.microedition.ui.Displayable) {
      displayable = (javax.microedition.ui.Displayable)origin;
      widgetId = displayable.getWidgetId();
    }else
      widgetId = origin.toString();

    setLayoutParams(new LayoutParams(
      LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT));
    setOrientation(LinearLayout.VERTICAL);
    setBackgroundColor(backgroundColor);

    searchContainer = new RelativeLayout(MIDlet.a());
    searchContainer.setLayoutParams(new RelativeLayout.LayoutParams(
      LayoutParams.MATCH_PARENT, size));
    searchContainer.setBackgroundColor(backgroundColor);

    leftButtonEnabled = cmd;
    rightButtonEnabled = plus;

    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
      LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    // The style's font size is the unit for the label text size, the label's left padding and the
    // content height.
    scaleUnit = ON.app().getStyle().font.size;

    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    lp.addRule(RelativeLayout.CENTER_VERTICAL);

    // The label or field is capped at three quarters of the widget width, for example 360 px when
    // the width is 480.
    final int MAX_LABEL_WIDTH = WidgetHost.getWidgetsWidth()*3/4;
    progressBar = new ProgressBar(MIDlet.a());
    progressBar.setVisibility(View.INVISIBLE);

    // Both branches leave inputContainer set, with the progress bar placed before the field when
    // searchable and after the label otherwise; API 16 and up gets a SearchView, older platforms
    // an EditText.
    if (searchable) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
        createSearchView(absentMsg, MAX_LABEL_WIDTH);
      else
        createLegacyInput(absentMsg, lp, MAX_LABEL_WIDTH);

      inputContainer.setBackgroundColor(0x00ff0000);
      inputContainer.setLayoutParams(lp);
      inputContainer.addView(progressBar, 0);
    }else {
      inputContainer = new LinearLayout(MIDlet.a());
      inputContainer.setLayoutParams(lp);

      inputView = new TextView(MIDlet.a());
      inputView.setText(absentMsg);
      inputView.setTextColor(0xf0053868);
      // The text size is the font size divided by 1.5 and truncated, for example 24 becomes 16 px.
      inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(scaleUnit / 1.5f));
      inputView.setPadding(scaleUnit, 10, 0, 0);
      inputView.setMaxWidth(MAX_LABEL_WIDTH);

      inputContainer.addView(inputView);
      inputContainer.addView(progressBar);
    }

    // direction 1 places the button on the right, 0 on the left
    menuButton = new ArrowButton(1, size, margin, false, plus) {
      @Override
      public void onClick(View v) {
        if (rightButtonEnabled)
        openMenu();
      }
    };

    // The left button draws an X only when cmd is set and never draws the squares.
    commandButton = new ArrowButton(0, size, margin,
                                    cmd, false) {
      @Override
      public void onClick(View v)
      {
        // Taps are ignored unless cmd was set. The listener receives BACK_COMMAND, and hide() runs even when
        // there is no listener.
        if (leftButtonEnabled)
        {
          if (commandListener!=null)
            commandListener.commandAction(javax.microedition.ui.Displayable.BACK_COMMAND, null);

          hide();
        }
      }
    };

    // The menu button is 2*margin+size wide and the command button 3*margin+size wide, for example
    // 84 and 90 px with size 72 and margin 6; both are as tall as the row.
    lp = new RelativeLayout.LayoutParams(margin * 2 + size, size);
    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    menuButton.setLayoutParams(lp);

    lp = new RelativeLayout.LayoutParams(margin * 3 + size, size);
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    commandButton.setLayoutParams(lp);

    // The RelativeLayout rules fix the positions; the order of addView calls only decides which
    // child draws over which.
    searchContainer.addView(commandButton);

    if (inputContainer!=null)
      searchContainer.addView(inputContainer);
    else
    if (inputView!=null)
      searchContainer.addView(inputView);

    searchContainer.addView(menuButton);

    addView(searchContainer);
    // This separator sits directly under the top row; the one kept in the separator field is a
    // separate instance that setContentView places below the content.
    addView(getSeparator());

    // Content height is the widget height minus 14 minus the font size: 800 - 14 - 20 = 766.
    // onAreaResized(int, int) recomputes it the same way.
    contentHeight = WidgetHost.getWidgetsHeight()-14 -
      scaleUnit;

    separator = getSeparator();
  }

  /**
   * Here an EditText holds the query, so inputView is also the field that getEditTxt reads; this
   * path has change events but no submit action.
   */
  private void createLegacyInput(String absentMsg, RelativeLayout.LayoutParams lp, int MAX_LABEL_WIDTH)
  {
    inputContainer = new LinearLayout(MIDlet.a());
    inputContainer.setLayoutParams(lp);

    inputView = new EditText(MIDlet.a());

    inputView.setInputType(4081);

    inputView.setHint(absentMsg);
    inputView.setMaxWidth(MAX_LABEL_WIDTH);
    inputView.setPadding(0, 10, 0, 0);

    inputView.addTextChangedListener(new android.text.TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        // The total length is checked, as on the SearchView path, so typing one key at a time
        // passes once the query is long enough.
        if (s != null && s.length() > 3)
          onQueryChanged(s.toString());
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {}

      @Override
      public void afterTextChanged(android.text.Editable s)
      {}
    });

    inputContainer.addView(inputView);
  }

  /**
   * Hook for subclasses, empty here; it receives the whole current query, not just the changed
   * part.
   */
  public void onQueryChanged(String string)
  {}

  @TargetApi(11)
  private void createSearchView(String absentMsg, int MAX_LABEL_WIDTH)
  {
    SearchView searchView = new SearchView(MIDlet.a());

    // setInputType is called only on API 14 and up.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      searchView.setInputType(4081);
    }

    searchView.setIconifiedByDefault(false);
    searchView.setIconified(true);
    searchView.setQueryHint(absentMsg);
    searchView.setMaxWidth(MAX_LABEL_WIDTH);

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextChange(String newText)
      {
        // A change fires the hook only once the query is longer than three characters, while a
        // submit fires it for any non-empty text, so a short query reaches subclasses only when
        // submitted; returning true marks each event handled.
        if (newText != null && newText.length() > 3)
          onQueryChanged(newText);

        return true;
      }

      @Override
      public boolean onQueryTextSubmit(String text)
      {
        if(text != null && text.length() > 0)
          onQueryChanged(text);
        return true;
      }
    });

    inputContainer = searchView;
  }

  /**
   * INVISIBLE rather than GONE keeps the spinner's space, so the field does not shift when the
   * ticker is toggled.
   */
  public void setTicker(boolean enable)
  {
    if (progressBar!=null)
    if (enable)
      progressBar.setVisibility(View.VISIBLE);
    else
      progressBar.setVisibility(View.INVISIBLE);
  }

  private CharSequence getEditTxt()
  {
    // Only a searchable bar holds a SearchView; the others keep their text in inputView.
    if (inputContainer instanceof SearchView)
      return ((SearchView)inputContainer).getQuery();

    return inputView.getText();
  }

  /**
   * Acts only on the first EditText found under inputContainer, so a label-only bar, which has
   * none, is left as it is. Showing needs an empty field: focus is cleared, then after 100 ms it
   * is requested again and the soft keyboard shown. Showing with text already present takes the
   * other branch, which after 100 ms gives the field focus, hides the keyboard and clears focus.
   */
  @Override
  public void setInputFocus(boolean show)
  {
    final InputMethodManager imgr =
      (InputMethodManager)MIDlet.a()
        .getSystemService(Context.INPUT_METHOD_SERVICE);

    Iterator<EditText> iter;
    if (show && inputContainer!=null && getEditTxt().length() == 0)
      for (iter = SearchableBar.findViews((ViewGroup)inputContainer, EditText.class).iterator();
        iter.hasNext();)
      {
        final EditText editTxt = iter.next();

        editTxt.clearFocus();
        editTxt.postDelayed(new Runnable() {
          @Override
          public void run() {
            editTxt.requestFocus();
            imgr.showSoftInput(editTxt, 0);
          }
        }, 100);
        break;
      }
    else
      for (iter = SearchableBar.findViews((ViewGroup)inputContainer, EditText.class).iterator();
        iter.hasNext();)
      {
        final EditText editTxt = iter.next();
        editTxt.postDelayed(new Runnable() {
          @Override
          public void run() {
            editTxt.requestFocus();
            MIDlet.hideKeyboard(editTxt);
            editTxt.clearFocus();
          }
        }, 100);
        break;
      }
  }

  public int getContentHeight()
  {
    return contentHeight;
  }

  @Override
  public int getVisibleMode()
  {
    return SplitToggleLayout.getVisibleMode();
  }

  @Override
  public String getWidgetId() {
    return widgetId != null ? widgetId : getClass().getName();
  }

  /**
   * Null is ignored, so the re-post from onAreaResized does nothing before any content is set. The
   * old content and separator are removed first and the separator is added back last, which keeps
   * it below the new content; the content gets contentHeight as its height.
   */
  public synchronized void setContentView(View contentView)
  {
    if (contentView == null)
      return;

    removeView(this.contentView);
    removeView(separator);

    this.contentView = contentView;
    addView(contentView, new LayoutParams(
      LayoutParams.FILL_PARENT, contentHeight));

    addView(separator);
  }

  /**
   * Always returns true; the flag stops the view from being registered again on later openings.
   */
  public boolean openMenu()
  {
    if (!contextMenuRegistered) {
      ((Activity)MIDlet.a()).registerForContextMenu(this);
      contextMenuRegistered = true;
    }

    ((Activity)MIDlet.a()).openContextMenu(this);

    return true;
  }

  /**
   * Rebuilt each time the menu opens, from the current menuItems with BACK_COMMAND appended last;
   * every item reports to onMenuItemClick.
   */
  @Override
  public void onCreateContextMenu(
    ContextMenu menu, android.view.View caller, ContextMenu.ContextMenuInfo menuInfo)
  {
    menu.setHeaderTitle(StringTable.menuTitle);

    // Item ids are the indexes, and the closing BACK_COMMAND item also uses id 0. onMenuItemClick
    // dispatches by title, so a shared id does not change the outcome.
    for (int i = 0; i < menuItems.size(); i++)
    {
      menu.add(0, i, 0, menuItems.elementAt(i))
        .setOnMenuItemClickListener(this);
    }

    menu.add(0, 0, 0, javax.microedition.ui.Displayable.BACK_COMMAND)
      .setOnMenuItemClickListener(this);
  }

  @Override
  public boolean onMenuItemClick(MenuItem menuItem)
  {
    if (menuItem != null)
    {
      CharSequence title = menuItem.getTitle();

      // Only titles of type javax.microedition.ui.Command reach the listener. BACK_COMMAND is matched by reference
      // and does nothing.
      if (title instanceof javax.microedition.ui.Command)
        if (javax.microedition.ui.Displayable.BACK_COMMAND == title)
            ;
        else
        if (commandListener != null)
          commandListener.commandAction((javax.microedition.ui.Command)title, null);
    }

    // Returns true for every item, so the click counts as handled even when nothing is dispatched.
    return true;
  }

  public void setCommandListener(CommandListener l)
  {
    commandListener = l;
  }

  /**
   * Adds the bar with false as the second argument; showPreferred passes true only while
   * getWidgetMode is 0, and showInWidgetMode passes true and then sets widget mode 1.
   */
  @Override
  public void show()
  {
    DisplayController.getInstance((MIDlet)null).addWidget(this, false);
  }

  public void showPreferred()
  {
    if (DisplayController.getInstance((MIDlet)null)
      .getWidgetMode() == 0)
    {
      DisplayController.getInstance((MIDlet)null)
        .addWidget(this, true);
    }else
    {
      DisplayController.getInstance((MIDlet)null).addWidget(this, false);
    }
  }

  @Override
  public void showInWidgetMode()
  {
    DisplayController.getInstance((MIDlet)null).addWidget(this, true);
    DisplayController.getInstance((MIDlet)null).setWidgetMode(1);
  }

  public boolean isDisplayed()
  {
    return DisplayController.getInstance((MIDlet)null).containsWidget(this);
  }

  @Override
  public void hide()
  {
    DisplayController.getInstance((MIDlet)null).removeWidget(this);
  }

  /**
   * Walks the tree depth first in child order, adds every descendant whose class is cls or a
   * subclass of it, and never tests v itself; setInputFocus relies on this order when it takes the
   * first match.
   */
  public static <V extends View> Collection<V> findViews(ViewGroup v, Class<V> cls)
  {
    return collectViews(v, cls, new ArrayList<V>());
  }

  private static <V extends View> Collection<V> collectViews(ViewGroup v, Class<V> cls, Collection<V> all)
  {
    int childCnt = v.getChildCount();

    for (int i = 0; i < childCnt; i++) {
      View child = v.getChildAt(i);
      if (cls.isAssignableFrom(child.getClass()))
        all.add((V)child);

      if (child instanceof ViewGroup)
        collectViews((ViewGroup)child, cls, all);
    }

    return all;
  }

  public javax.microedition.ui.Displayable getDisplayable()
  {
    return displayable;
  }

  /**
   * Uses the same formula as the constructor, so a 600 px area with font size 20 gives 566; the
   * content view is re-added on a later pass of the message queue so that it takes the new height.
   */
  @Override
  public void onAreaResized(int widgetsWidth, int widgetsHeight)
  {
    contentHeight = widgetsHeight-14 - scaleUnit;

    post(new Runnable() {
      @Override
      public void run() {
        setContentView(contentView);
      }
    });
  }

  /**
   * Each call returns a new 4 px high container holding a grey child, so the constructor's two
   * calls produce two independent separators.
   */
  public View getSeparator()
  {
    LinearLayout container = new LinearLayout(MIDlet.a());

    container.setLayoutParams(
      new LinearLayout.LayoutParams(
        LayoutParams.FILL_PARENT, 4));

    View separator = new View(MIDlet.a());
    separator.setBackgroundColor(0xffb0b0b0);
    container.addView(separator);

    return container;
  }

  /**
   * Each highlight method sets both buttons' flags, and each setHighlighted call invalidates its
   * button so the change is redrawn.
   */
  public void highlightNone()
  {
    menuButton.setHighlighted(false);
    commandButton.setHighlighted(false);
  }
  public void highlightCommand()
  {
    menuButton.setHighlighted(false);
    commandButton.setHighlighted(true);
  }
  public void highlightMenu()
  {
    menuButton.setHighlighted(true);
    commandButton.setHighlighted(false);
  }
  public void highlightBoth()
  {
    menuButton.setHighlighted(true);
    commandButton.setHighlighted(true);
  }

  public int getPreferredPosition() {
    return -1;
  }
}
