/*
 * Shows one StatisticValue as a tile and listens to it for changes. The tile's order and
 * full-width flag are kept in the value's priority and enlargement, so they persist with the
 * value; the constructor reads them back without writing. Tapping the icon opens a form to pick a
 * priority preset or number and the enlargement; confirming stores the order, re-lays out the
 * parent page and returns to the previous screen.
 */
package fendelor.u.statistics;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.Spacer;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;
import onyx.itemlist.ItemListScreen.Tile;
import shared.onyx.lang.StringTable;
import fendelor.stats.StatisticListener;
import fendelor.stats.StatisticValue;
import fendelor.ui.DisplayManager;
import fendelor.ui.FormUtil;

/**
 * Diese Auswahlbox für die einzelnen Statistik Werte.
 */
public class StatisticsForm extends Tile implements Runnable,
    StatisticListener {

  private StatisticValue track;

  private StatisticsPage parent;

  public StatisticsForm(StatisticValue track, StatisticsPage parent) {
    super(track.getStatistic(), track.getName2());
    track.setListener(this);
    this.track = track;
    this.parent = parent;
    // super calls are used so the values just read from the track are not written back to it.
    super.setOrder(getIndex());
    super.setFullWidth(isAvailable());
    onChanged(0); // show the current value
  }

  @Override
  public void setFullWidth(boolean fullWidth) {
    super.setFullWidth(fullWidth);
    // Keeps the value's enlargement in step so isAvailable reflects the change.
    track.setEnlargement(fullWidth);
  }

  public boolean isAvailable() {
    return track.isEnlargement();
  }

  @Override
  public void setOrder(int order) {
    super.setOrder(order);
    // Stores the order as the value's priority, which getIndex returns.
    track.setPriority(order);
  }

  public int getIndex() {
    return track.getPriority();
  }

  /*
   * (non-Javadoc)
   * @see
   * fendelor.stats.StatisticListener#onChanged(int)
   */
  @Override
  public void onChanged(int source) {
    // Other sources, such as the layout change code 1 used by StatisticsPage, are ignored here.
    if (source == 0) { // update value to display
      DisplayManager.init(this);
    }
  }

  public void refresh() {
    parent.createPlaceholder();
  }

  /*
   * (non-Javadoc)
   * @see
   * java.lang.Runnable#run()
   */
  @Override
  public void run() {
    // Sets the tile's displayed text from the value's formatted form.
    setPrice(track.getFormattedValue());
  }

  @Override
  public String toString() {
    return track.getName2();
  }

  @Override
  public void onIconClicked() {
    // display edit field
    final TextField editField = new TextField(StringTable.priorityLabel, "", 4,
        12290);
    final StatisticsForm form = this;
    Form selection = new Form(
        this.track.getName2());
    // choices to preset the priority
    final ChoiceGroup sizeItem = new ChoiceGroup(StringTable.priorityPresetLabel, 1);
    sizeItem.append(StringTable.priorityVeryHighChoice, null);
    sizeItem.append(StringTable.priorityHighChoice, null);
    sizeItem.append(StringTable.priorityMediumChoice, null);
    sizeItem.append(StringTable.priorityLowChoice, null);
    sizeItem.append(StringTable.priorityLowestChoice, null);

    // second select item to toggle the enlarged display
    final ChoiceGroup outputSelect = new ChoiceGroup(StringTable.enlargementLabel, 2);

    outputSelect.append(StringTable.enlargeChoice, null);
    outputSelect.setSelectedIndex(0, isAvailable());
    // command listener to handle end of input for edit field
    selection.setCommandListener(new CommandListener() {
      // Captured when the listener is built, before navigating to the selection form, so it is the
      // screen to return to.
      Displayable parentForm = DisplayManager.getHost().getCurrentScreen();

      @Override
      public void commandAction(Command command, Displayable displayable) {
        // update value of outer field
        int index = 0;
        // Text that fails to parse leaves index 0, which passes the check below; 40 itself is
        // rejected.
        try {
          index = Integer.parseInt(editField.getString());
        } catch (Exception ex) {
        }
        // make sure, that the entry stays in the Range from 0 to 40
        if ((index >= 0) && (40 > index)) {
          // need to bind it back to the form
          StatisticsForm.this.setOrder(index);
        }
        // reload form
        form.refresh();
        DisplayManager.getHost().navigateTo(this.parentForm);
      }
    });
    // set listener to change the value in the editField
    selection.setItemStateListener(new ItemStateListener() {

      @Override
      public void itemStateChanged(Item item) {
        if (FormUtil.shouldIgnore(item)) {
          return;
        }
        if (item == sizeItem) {
          // change text in edit field to the priority
          // belonging to this preset
          int sizeVal = (((sizeItem.size()) - 2)
              - sizeItem.getSelectedIndex()) * 10 + 1;
          // With five presets, index 0 gives (3-0)*10+1 = 31 and index 3 gives 1; the last, index
          // 4, gives -9 and is clamped to 0.
          if (sizeVal < 0) {
            sizeVal = 0;
          }
          editField.setString("" + sizeVal);
        } else if (item == outputSelect) {
          // Enlargement takes effect at once, not when the command is handled.
          form.setFullWidth(outputSelect.isSelected(0));
        }

      }
    });
    // initial selection
    int val = this.getIndex();
    // Priorities 0-9 select preset 3, 10-19 preset 2, 20-29 preset 1 and 30-39 preset 0, matching
    // the values the presets produce; anything else selects none.
    switch (val / 10) {
    case 0:
      sizeItem.setSelectedIndex(3, true);
      break;
    case 1:
      sizeItem.setSelectedIndex(2, true);
      break;
    case 2:
      sizeItem.setSelectedIndex(1, true);
      break;
    case 3:
      sizeItem.setSelectedIndex(0, true);
      break;
    }
    // initial text
    editField.setString("" + val);
    selection.append(new StringItem(null, track.getDescription(),
        1));
    selection.append(sizeItem);
    selection.append(editField);
    selection.append(outputSelect);
    selection.addCommand(DisplayManager.backCommand);

    // The spacer and key info are added only when the value has at least one key.
    String[] info = track.getKeys();
    if ((info != null) && (info.length > 0)) {
      selection.append(new Spacer(track.getSuffix()));
      FormUtil.appendInfo(selection, info);
    }
    DisplayManager.getHost().navigateTo(selection);
  }

}
