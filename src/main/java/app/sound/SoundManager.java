/*
 * Holds the app's notification sounds and stores their settings in one "sound_config" property,
 * which is each sound's serialized text joined with '@'. The constructor registers that property
 * with a menu entry that opens SoundSettingsForm, then loads the stored values into the sounds
 * created by the field initializers. The edit and settings forms call save() after each change,
 * and each call rewrites the whole property.
 */
package app.sound;

import java.util.Hashtable;

import shared.onyx.lang.StringTable;
import shared.onyx.sound.NotificationSound;
import shared.onyx.sound.SoundNames;
import shared.onyx.util.DelimitedTokenizer;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuItem2;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.ViewHolder;
import shared.onyx.util.Callback;

import fendelor.store.PropertyManager;
import fendelor.ui.DisplayManager;

public class SoundManager
{
    /**
     * Created when the class is initialized; the forms reach the sounds and save() through this
     * field.
     */
    public static SoundManager instance = new SoundManager();

    /**
     * Declared before the sound fields because each of them is built with this list and field
     * initializers run in textual order. getSounds reads its contents.
     */
    private DynamicArray sounds = new DynamicArray();

    public NotificationSound standard = new NotificationSound(sounds, StringTable.standardSoundName, StringTable.standardSoundText,
        false, new SoundNames("Standard"), true);

    public NotificationSound important = new NotificationSound(sounds, StringTable.importantSoundName, StringTable.importantSoundText,
        false, new SoundNames("Wichtig"), true);
    public NotificationSound importantAlarm = new NotificationSound(sounds, StringTable.importantAlarmSoundName, StringTable.importantAlarmSoundText,
        true, new SoundNames("Wichtig"), true);
    public NotificationSound alarm = new NotificationSound(sounds, StringTable.alarmSoundName, StringTable.alarmSoundText,
        true, new SoundNames("Alarm"), true);
    /**
     * Turn sounds pick a file per locale. The numbered variants reuse the plain English file and
     * have their own files only for German.
     */
    public NotificationSound turnLeft = new NotificationSound(sounds, StringTable.turnLeftSoundName, StringTable.turnLeftSoundText,
        true, new SoundNames(new SoundNames.LocaleEntry[] {
            new SoundNames.LocaleEntry(SoundNames.DEFAULT_LOCALE, "turn_left_en.mp3"),
            new SoundNames.LocaleEntry("de", "turn_left_de.mp3")
        }), true);
    public NotificationSound turnRight = new NotificationSound(sounds, StringTable.turnRightSoundName, StringTable.turnRightSoundText,
        true, new SoundNames(new SoundNames.LocaleEntry[] {
            new SoundNames.LocaleEntry(SoundNames.DEFAULT_LOCALE, "turn_right_en.mp3"),
            new SoundNames.LocaleEntry("de", "turn_right_de.mp3")
        }), true);
    public NotificationSound turnLeft1 = new NotificationSound(sounds, StringTable.turnLeft1SoundName, StringTable.turnLeft1SoundText,
        true, new SoundNames(new SoundNames.LocaleEntry[] {
            new SoundNames.LocaleEntry(SoundNames.DEFAULT_LOCALE, "turn_left_en.mp3"),
            new SoundNames.LocaleEntry("de", "turn_left_1_de.mp3")
        }), true);
    public NotificationSound turnLeft2 = new NotificationSound(sounds, StringTable.turnLeft2SoundName, StringTable.turnLeft2SoundText,
        true, new SoundNames(new SoundNames.LocaleEntry[] {
            new SoundNames.LocaleEntry(SoundNames.DEFAULT_LOCALE, "turn_left_en.mp3"),
            new SoundNames.LocaleEntry("de", "turn_left_2_de.mp3")
        }), true);
    public NotificationSound turnRight1 = new NotificationSound(sounds, StringTable.turnRight1SoundName, StringTable.turnRight1SoundText,
        true, new SoundNames(new SoundNames.LocaleEntry[] {
            new SoundNames.LocaleEntry(SoundNames.DEFAULT_LOCALE, "turn_right_en.mp3"),
            new SoundNames.LocaleEntry("de", "turn_right_1_de.mp3")
        }), true);
    public NotificationSound turnRight2 = new NotificationSound(sounds, StringTable.turnRight2SoundName, StringTable.turnRight2SoundText,
        true, new SoundNames(new SoundNames.LocaleEntry[] {
            new SoundNames.LocaleEntry(SoundNames.DEFAULT_LOCALE, "turn_right_en.mp3"),
            new SoundNames.LocaleEntry("de", "turn_right_2_de.mp3")
        }), true);

    /**
     * Field initializers have already run before this body, so load() finds every sound. An
     * exception during registration or loading is logged, and sounds not yet loaded keep their
     * initial values.
     */
    public SoundManager()
    {
        try
        {
            PropertyManager props = PropertyManager.getInstance();
            // The settings screen shows the sounds as one setting whose holder opens their list.
            props.register("sound_config", "", new MenuItem2(2, 1, 2, StringTable.soundSettingsTitle,
                StringTable.soundSettingsTitle).setHolder(new ViewHolder(StringTable.soundSettingsTitle, new Callback() {
                    @Override
                    public void run() { DisplayManager.getHost().navigateTo(new SoundSettingsForm(getSounds())); }
                })));
            
            load(); 
        } 
        catch(Exception e) {
            Logger.logError("SoundManager() - " + e);
        }
    }

    /**
     * Each '@'-separated token is a property map that is matched to a sound by its "id". Sounds
     * with a negative id are never matched, and tokens with unknown ids are skipped. When two
     * sounds share an id, only the later one in the list gets the settings, because its map entry
     * replaces the earlier one.
     */
    public void load()
    {
        String str = PropertyManager.getInstance().getValue("sound_config");
        DelimitedTokenizer tokens = new DelimitedTokenizer(str, "@");
        Hashtable sound_dir = new Hashtable();
        NotificationSound[] sounds = getSounds();

        for(int i = 0; i < sounds.length; i++)
        {
            NotificationSound sound = sounds[i];
            if(sound.id >= 0)
            { sound_dir.put(new Integer(sound.id), sound); }
        }

        while(tokens.hasMoreTokens())
        {
            String token = tokens.next();
            PropertyMap props = new PropertyMap(token);
            int id = props.getInt("id");
            NotificationSound sound = 
                (NotificationSound)sound_dir.get(new Integer(id));

            if(sound != null) {
                sound.load(props);
            }
        }
    }

    /**
     * Writes all sounds in list order; for example, three sounds give "a@b@c" from their
     * serialized forms. For this reason serialize() output must not contain '@', or load would
     * split it apart. A failure while building the text is logged and nothing is written.
     */
    public void save()
    {
        try
        {
            StringBuffer data = new StringBuffer();
            NotificationSound[] sounds = getSounds();
            for(int i = 0; i < sounds.length; i++)
            {
                NotificationSound sound = sounds[i];
                if(data.length() > 0) { data.append("@"); }
                data.append(sound.serialize());
            }
            PropertyManager.getInstance().setValue("sound_config", data.toString());
        }
        catch(Exception e) {
            Logger.logError("SoundManager.save() - " + e);
        }
    }

    /**
     * Returns a new array on every call, so callers can iterate over it without reaching the list
     * itself.
     */
    public NotificationSound[] getSounds()
    {
        NotificationSound[] sounds = new NotificationSound[this.sounds.size()];
        for(int i = 0; i < sounds.length; i++) {
            sounds[i] = (NotificationSound)this.sounds.get(i);
        }
        return (sounds);
    }
}
