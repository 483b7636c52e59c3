/*
 * Edits one NotificationSound. The constructor asks the backend host for three flags and builds
 * only the items they allow: a path field, a vibration checkbox, a file-chooser item and a
 * recording item, plus a play item that is always present. A chosen file, a finished recording and
 * the reset item all end in applySoundFile, which updates the shown path and the sound and then
 * saves every sound through SoundManager. The chooser and the recorder are created on first use
 * and reused; each returns by navigating back to this form.
 */
package app.sound;

import java.util.Hashtable;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActivatableItem;
import shared.onyx.service.BackendHost;
import shared.onyx.sound.NotificationSound;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;

import app.device.AppContext;

import fendelor.apps.common.AppConfig;
import fendelor.ui.DisplayManager;
import fendelor.ui.FileChooser;

public class SoundEditForm extends Form
    implements ItemStateListener, CommandListener
{
    private static final Command selectCommand = new Command("Auswahl",
        5, 1);

    private ChoiceGroup soundChoice;
    private TextField pathField;
    private Hashtable commandMap = new Hashtable();

    private Displayable returnDisplay;
    private FileChooser fileChooser;
    private SoundRecordForm recordView;

    private NotificationSound sound;

    /**
     * Index that append returned for the reset item, or -1 while that item is absent. The index
     * stays valid because applySoundFile runs last in the constructor and nothing else is appended
     * or deleted later, so the reset item is always the final item.
     */
    private int pathItemIndex = -1;

    public SoundEditForm(Displayable whom, NotificationSound s)
    {
        super(s.name);

        sound = s;
        returnDisplay = whom;
        addCommand(DisplayManager.backCommand);
        setCommandListener((CommandListener)this);
        setItemStateListener((ItemStateListener)this);

        // Without a backend host all three flags are false, and the form then holds only the play
        // item.
        BackendHost backendIface = AppContext.getInstance().getBackendHost();
        boolean canSendSounds = 
            backendIface != null ? 
                backendIface.isReady() : false;
        boolean hasSoundIO = 
            backendIface != null ? 
                backendIface.isConnected() : false;
        boolean hasSoundMixer = 
            backendIface != null ? 
                backendIface.isOpen() : false;
        
        // The path field exists exactly when a file can be chosen or recorded. applySoundFile
        // writes to it, and every route into that method (the call below, the chooser, the
        // recorder and the reset item) is reachable only under this same condition.
        if(canSendSounds || hasSoundIO)
        {
            pathField = new TextField(StringTable.soundFileLabel, "", 100, 0);
            append(pathField);
        }

        if(hasSoundMixer)
        {
            soundChoice = new ChoiceGroup("", 2, 
                new String[] { StringTable.vibrateLabel }, null /*appearance*/);
            soundChoice.setSelectedIndex(0, sound.vibrate);
            append(soundChoice);
        }

        if(hasSoundIO)
        {
            append(new ActivatableItem(StringTable.chooseFileLabel) {
                @Override
                protected void onActivate() { openFileChooser(); }
            });
        }

        if(canSendSounds)
        {
            append(new ActivatableItem(StringTable.recordSoundLabel) {
                @Override
                protected void onActivate() { openRecorder(); }
            });
        }
        
        append(new ActivatableItem(StringTable.playSoundLabel) {
            @Override
            protected void onActivate() {
                // play() runs with enabled forced to true, and the previous value is restored
                // afterwards, so a preview leaves the stored setting as it was.
                boolean enabled = sound.enabled;
                sound.enabled = true;
                sound.play();
                sound.enabled = enabled;
            }
        });

        if(canSendSounds || hasSoundIO) {
            applySoundFile(sound.soundName);
        }
    }

    @Override
    public void commandAction(Command cmd, Displayable form)
    {
        if(cmd == DisplayManager.backCommand)
        { DisplayManager.getHost().navigateTo(returnDisplay); }
    }

    @Override
    public void itemStateChanged(Item item)
    {
        if(item == soundChoice)
        {
            sound.vibrate = soundChoice.isSelected(0);
            SoundManager.instance.save();
        }
    }

    /**
     * Shortens a path for display. Both paths lose their file prefix, the app-folder match ignores
     * case, and a following sounds folder is then dropped, with that check being case-sensitive.
     * Example: with the app folder stripped to "/card/app", the path "/card/App/sounds/ding.mp3"
     * loses 9 characters to give "/sounds/ding.mp3", then 8 more to give "ding.mp3". A path
     * outside the folder comes back with only its prefix stripped. On an exception, the last
     * assigned value is returned.
     */
    private static String removeFolderPrefix(String filePath)
    {
        String result = filePath;
        try
        {
            String prefix = 
                StringUtil.stripFilePrefix(
                    AppConfig.getApp().getFolder("app")).toLowerCase();
            String path = StringUtil.stripFilePrefix(result);
            result = path;

            if(path.toLowerCase().startsWith(prefix))
            {
                path = path.substring(prefix.length());
                result = path;
                if(path.startsWith("/sounds/")) {
                    path = path.substring(8);
                }
                else if(path.startsWith("sounds/")) {
                    path = path.substring(7);
                }
                result = path;
            }
        }
        catch(Exception e) {
            Logger.logError("removeFolderFromFile " + e);
        }
        return result;
    }

    /**
     * Stores the full file name in the sound but shows the shortened form, and releases the sound
     * before its name changes. The reset item is shown only while the name differs from the
     * default that soundNames reports. Every call saves all sounds.
     */
    private void applySoundFile(String fileName)
    {
        sound.release();
        pathField.setString(removeFolderPrefix(fileName));
        sound.soundName = fileName;
        toggleClearCommand(!sound.soundName.equals(sound.soundNames.getName()));
        SoundManager.instance.save();
    }

    /**
     * Either adds the reset item once or removes it by its stored index. pathItemIndex makes
     * repeated calls with the same flag do nothing.
     */
    private void toggleClearCommand(boolean flag)
    {
        if(flag)
        {
            if(pathItemIndex < 0) {
                pathItemIndex = append(new ActivatableItem(StringTable.resetSoundLabel) {
                    @Override
                    protected void onActivate() {
                        // The reset also goes through applySoundFile, which then sees the default
                        // name and removes this item again.
                        applySoundFile(sound.soundNames.getName());
                    }
                });
            }
        }
        else
        {
            if(pathItemIndex >= 0) {
                delete(pathItemIndex);
                pathItemIndex = -1;
            }
        }
    }

    private void openRecorder()
    {
        sound.release();
        String soundName = toFileKey(sound.name);
        // The recorder form is built only once. Its suggested file name comes from the sound's
        // name at that first call, and later calls reuse the same form.
        if(recordView == null) {
            recordView = new SoundRecordForm(this /*return*/, soundName) {
                @Override
                protected void saveRecording(final String path) {
                    // Posted to the UI thread because applySoundFile changes form items.
                    DisplayManager.runOnUi(new Runnable() {
                        @Override
                        public void run() { applySoundFile(path); }
                    });
                }
            };
        }
        DisplayManager.getHost().navigateTo(recordView);
    }
    
    // Builds a CamelCase file name from the sound name, transliterating umlauts
    private static String toFileKey(String name)
    {
        int len = name.length();
        StringBuffer sb = new StringBuffer();

        // Set at the start and after each '.', '-', ' ' or ':'. The next character that produces
        // output is capitalised, and all other letters are lowercased. Characters other than ASCII
        // letters, digits and the listed umlauts produce nothing and do not end a word. Examples:
        // "Turn left: 1" gives "TurnLeft1", "Größe" gives "Groesse", "ABC" gives "Abc", and an
        // empty name gives an empty string.
        boolean nextFirst = true;
        
        for(int i = 0; i < len; i++)
        {
            char c = name.charAt(i);
            String c2 = "";

            if(c == '.' || c == '-') {
                nextFirst = true;
            }
            else if(c == ' ' || c == ':') {
                nextFirst = true;
            }
            else if(c == '\u00E4') { c2 = "ae"; }
            else if(c == '\u00F6') { c2 = "oe"; }
            else if(c == '\u00FC') { c2 = "ue"; }
            else if(c == '\u00C4') { c2 = "ae"; }
            else if(c == '\u00D6') { c2 = "oe"; }
            else if(c == '\u00DC') { c2 = "ue"; }
            else if(c == '\u00DF') { c2 = "ss"; }
            else { 
                if('A' <= c && c <= 'Z' || 'a' <= c && c <= 'z' ||
                    '0' <= c && c <= '9') {
                    c2 = Character.toLowerCase(c) + "";
                }
            }
            
            if(nextFirst)
            {
                if(c2.length() >= 2)
                {
                    nextFirst = false;
                    c2 = Character.toUpperCase(c2.charAt(0)) + 
                        c2.substring(1);
                }
                else if(c2.length() >= 1)
                {
                    nextFirst = false;
                    c2 = c2.toUpperCase();
                }
            }
            
            sb.append(c2);
        }

        return sb.toString();
    }

    /**
     * Builds the chooser on first use, rooted at the sounds folder. Its third filter is the
     * backend status string, the same value the recorder uses as its file extension. If
     * construction throws, the error is reported and the field stays null, so nothing is shown;
     * the next call tries again.
     */
    private void openFileChooser()
    {
        sound.release();
        if(fileChooser == null)
        {
            try
            {
                String ext = AppContext.getInstance().getBackendHost().getStatus();
                fileChooser = new FileChooser(StringTable.chooseSoundFileTitle, 
                    AppConfig.getApp().getFolder("sounds"),
                    31, new String[] { "mp3", "wav", ext} /*filters*/) 
                {
                    // Callbacks
                    @Override
                    public void returnToCaller() {
                        DisplayManager.getHost().navigateTo(SoundEditForm.this);
                    }

                    @Override
                    public void onFileSelected(String path) {
                        // The selection is applied before navigating back, so the form already
                        // shows the new path on return.
                        applySoundFile(path);
                        returnToCaller();
                    }

                    @Override
                    public void onCommand(Command cmd, String data) {
                    }
                };
                fileChooser.setExtraEntries(new String[] { "Keine" });
            }
            catch(Exception e) { Logger.reportError("Datei wählen", e); }
        }

        if(fileChooser != null) {
            fileChooser.show();
        }
    }
}
