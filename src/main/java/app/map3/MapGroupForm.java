/*
 * Lets the user pick a map group name and passes it to a subclass through onGroupChosen. The name
 * is either typed into a text field or chosen from a list of existing groups. The constructor
 * builds the list from the given names and preselects the one chosen last, which is kept in a
 * static field shared by every instance. When the add command fires, commandAction works out the
 * name, reports it and then calls hide, which the subclass also supplies.
 */
package app.map3;

import shared.onyx.util.DynamicArray;
import fendelor.store.IconLoader;
import fendelor.ui.DisplayManager;

public abstract class MapGroupForm extends javax.microedition.ui.Form implements javax.microedition.ui.CommandListener {
   /**
    * Name most recently passed to onGroupChosen. It is static so that the next form built
    * preselects it, and it stays null until the first add.
    */
   private static String lastSelected;
   private static final javax.microedition.ui.Command cancelCommand;
   private static final javax.microedition.ui.Command addCommand;
   private javax.microedition.ui.ChoiceGroup groupList;
   private javax.microedition.ui.TextField nameField;

   /**
    * Entries appear in the order var1 holds them. An entry equal to lastSelected is selected as it
    * is appended.
    */
   public MapGroupForm(DynamicArray<String> var1) {
      super("Kartengruppen");
      this.groupList = null;
      this.nameField = new javax.microedition.ui.TextField("Neue Gruppe", "", 32, 1);
      this.append(this.nameField);
      this.append(new javax.microedition.ui.Spacer(5, 5));
      this.groupList = new javax.microedition.ui.ChoiceGroup("oder bestehende Kartengruppe wählen", 4);
      int var3 = var1.size();

      for(int var2 = 0; var2 < var3; ++var2) {
         String var4 = var1.itemAt(var2);
         this.groupList.append(var4, IconLoader.loadMapIcon(true, true, false, false));
         if (var4.equals(lastSelected)) {
            this.groupList.setSelectedIndex(var2, true);
         }
      }

      this.append(this.groupList);
      this.addCommand(addCommand);
      this.addCommand(cancelCommand);
      this.setCommandListener(this);
   }

   @Override
   public void commandAction(javax.microedition.ui.Command var1, javax.microedition.ui.Displayable var2) {
      if (var1 == cancelCommand) {
         this.hide();
      } else if (var1 == addCommand) {
         // A non-empty typed name takes precedence. The list selection is read only when the field
         // is null or empty, so with both set the typed name wins.
         String var3 = this.nameField.getString();
         if (var3 == null || var3.length() <= 0) {
            var3 = this.groupList.getString(this.groupList.getSelectedIndex());
         }

         this.onGroupChosen(var3);
         // Recorded after the callback has run. A later form preselects it only if it appears
         // among the names passed to that form.
         lastSelected = var3;
         this.hide();
      }

   }

   public abstract void onGroupChosen(String var1);

   @Override
   public abstract void hide();

   static {
      // Cancel is the shared instance held in DisplayManager.backCommand, so the identity check in
      // a() matches it.
      cancelCommand = DisplayManager.backCommand;
      addCommand = new javax.microedition.ui.Command("Hinzufügen", 4, 1);
   }
}
