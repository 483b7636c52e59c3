/*
 * Lists every sound as a checkbox with its name, its title text and a spacer, and maps each of
 * these items back to its sound. Ticking a checkbox enables the sound, saves all sounds and plays
 * it. The '>' command on a checkbox opens a SoundEditForm for that sound.
 */
package app.sound;

import java.util.Hashtable;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.Spacer;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.TextItem;
import shared.onyx.service.BackendHost;
import shared.onyx.sound.NotificationSound;

import app.device.AppContext;

import fendelor.ui.DisplayManager;

public class SoundSettingsForm extends Form
    implements ItemCommandListener, ItemStateListener, CommandListener
{
    private static final Command nextCommand = new TextItem(">", 4);

    private SoundEditForm preview;
    private Hashtable itemSounds = new Hashtable();

    private Displayable previousDisplay;

    public SoundSettingsForm(NotificationSound[] sounds)
    {
        super(StringTable.soundSettingsTitle);
        // The return target is whatever screen is current during construction, so the form must be
        // built before it is shown.
        previousDisplay = DisplayManager.getHost().getCurrentScreen();

        addCommand(DisplayManager.backCommand);
        setCommandListener((CommandListener)this);
        setItemStateListener((ItemStateListener)this);

        BackendHost backendIface = AppContext.getInstance().getBackendHost();
        // These are the same three backend flags that SoundEditForm checks. With none of them,
        // that form would offer only its play item, so the edit command is left off.
        boolean ok = (backendIface != null && backendIface.isReady()) || 
                     (backendIface != null && backendIface.isConnected()) || 
                     (backendIface != null && backendIface.isOpen());

        for(int i = 0; i < sounds.length; i++)
        {
            Item[] sound_items = 
                createSoundItems(ok, sounds[i]);
            for(int j = 0; j < sound_items.length; j++)
            {
                append(sound_items[j]);
                // Every item is keyed to its sound, though the listeners only look up checkboxes.
                itemSounds.put(sound_items[j], sounds[i]);
            }
        }
    }

    @Override
    public void commandAction(Command entry, Displayable form)
    {
        if(entry == DisplayManager.backCommand)
        { DisplayManager.getHost().navigateTo(previousDisplay); }
    }

    @Override
    public void commandAction(Command cmd, Item item)
    {
        if(cmd == nextCommand)
        {
            NotificationSound sound = (NotificationSound)itemSounds.get(item);
            if(sound != null) {
                // A new edit form is built on each activation, so it reads the sound's current
                // values.
                preview = new SoundEditForm(this, sound);
                DisplayManager.getHost().navigateTo(preview);
            }
        }
    }

    @Override
    public void itemStateChanged(Item item)
    {
        // Only checkboxes report state changes here, and their single entry at index 0 is the
        // enabled flag.
        if(item instanceof ChoiceGroup)
        {
            ChoiceGroup choice = (ChoiceGroup)item; 
            NotificationSound sound = (NotificationSound)itemSounds.get(item);
            if(sound != null)
            {
                sound.enabled = choice.isSelected(0);
                SoundManager.instance.save();

                if(sound.enabled) {
                    sound.play();
                }
            }
        }
    }
    
    /**
     * Returns the three items in display order. Only the checkbox gets the command listener, and
     * it gets the edit command only when ok holds.
     */
    private Item[] createSoundItems(boolean ok, 
        NotificationSound sound)
    {
        ChoiceGroup enableItem = new ChoiceGroup("",
            2,
            new String[] { sound.name }, null);
        enableItem.setItemCommandListener((ItemCommandListener)this);
        if(sound.enabled) {
            enableItem.setSelectedIndex(0, true /*checked*/);
        }
        
        StringItem chooseItem = new StringItem("", sound.title);

        if(ok) {
            enableItem.addCommand(nextCommand);
        }

        return (new Item[] { enableItem, chooseItem, new Spacer(5, 5) });
    }

}
