package fendelor.store;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.color.ColorValue;
import shared.onyx.lang.StringTable;
import shared.onyx.util.ChoiceValidator;
import shared.onyx.util.MenuItem2;
import shared.onyx.util.ViewHolder;
import fendelor.colors.ColorPalette;
import fendelor.colors.ColorSwatch;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;

/**
 * The settings screen (PROPERTIES): one item per setting whose definition has a label. Mode 2 is
 * a checkbox, a ChoiceValidator a popup of its choices (stored as the index), mode 5 a colour
 * (ColorSwatch, chosen in the palette), anything else a text field, numeric for mode 3. OK saves
 * the changed values through PropertyManager, which runs the definitions' actions; when a validator refuses a value, nothing is saved and the screen stays. A
 * setting with a holder shows its value, and the holder's view as a command that runs the holder.
 */
public class PropertyScreen extends Form implements CommandListener {

  private static final Command okCommand = new Command(StringTable.okLabel, 4, 1);

  private Vector<String> keys = new Vector<>();
  private Vector<Item> items = new Vector<>();
  private Vector<ViewHolder> holders = new Vector<>();

  public PropertyScreen(){
    super(StringTable.propertiesTitle);
    PropertyManager settings = PropertyManager.getInstance();
    for (Enumeration<String> en=settings.getSortedKeys(); en.hasMoreElements(); ){
      String key = en.nextElement();
      MenuItem2 def = settings.getInfo(key);
      if (def.label.length()==0)
        continue;
      String value = settings.getValueOrDefault(key, "");
      Item item;
      if (def.getHolder()!=null){
        // A setting with a holder is changed through it: its value shows, its view is a command.
        append(new StringItem(def.name, value));
        holders.addElement(def.getHolder());
        continue;
      } else if (def.mode==2){
        ChoiceGroup check = new ChoiceGroup(def.name, 2, new String[]{def.label}, null);
        check.setSelectedIndex(0, value.equals("true"));
        item = check;
      } else if (def.validator instanceof ChoiceValidator){
        ChoiceValidator choices = (ChoiceValidator)def.validator;
        ChoiceGroup choice = new ChoiceGroup(def.name, 4, choices.getChoices(), null);
        choice.setSelectedIndex(choices.indexOf(value), true);
        item = choice;
      } else if (def.mode==5)
        item = new ColorSwatch(def.name, ColorPalette.getInstance().findColor(value));
      else
        item = new TextField(def.name, value, 64, def.mode==3 ? 4098 : 1);
      keys.addElement(key);
      items.addElement(item);
      append(item);
    }
    addCommand(okCommand);
    for (ViewHolder holder : holders)
      addCommand(holder.getView());
    addCommand(DisplayManager.backCommand);
    setCommandListener(this);
  }

  private static String valueOf(Item item, MenuItem2 def){
    if (item instanceof TextField)
      return ((TextField)item).getString();
    if (item instanceof ColorSwatch)
      return storedColor(((ColorSwatch)item).getColor());
    ChoiceGroup choice = (ChoiceGroup)item;
    return def.mode==2 ? String.valueOf(choice.isSelected(0)) : String.valueOf(choice.getSelectedIndex());
  }

  /** A colour of the palette is stored as its index, any other as "#aarrggbb" (as getLevel reads both). */
  private static String storedColor(ColorValue color){
    ColorValue[] palette = ColorPalette.getInstance().getColors();
    for (int i=0; i<palette.length; i++)
      if (palette[i]==color)
        return String.valueOf(i);
    return color.toHexString();
  }

  @Override
  public void commandAction(Command command, Displayable screen){
    for (ViewHolder holder : holders)
      if (command==holder.getView()){
        holder.getParent().run();
        return;
      }
    if (command==okCommand){
      PropertyManager settings = PropertyManager.getInstance();
      // Every value is checked before any is saved: one refused value saves none.
      for (int i=0; i<keys.size(); i++){
        MenuItem2 def = settings.getInfo(keys.elementAt(i));
        if (!def.validate(valueOf(items.elementAt(i), def))){
          Dialogs.showAlert(def.name, StringTable.invalidInputValues);
          return;
        }
      }
      for (int i=0; i<keys.size(); i++){
        String key = keys.elementAt(i);
        String value = valueOf(items.elementAt(i), settings.getInfo(key));
        if (!value.equals(settings.getString(key)))
          settings.setString(key, value);
      }
    }
    DisplayManager.attachCanvas();
  }
}
