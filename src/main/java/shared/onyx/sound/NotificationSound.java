/*
 * Holds one notification sound setting (an enabled flag, a vibrate flag and the chosen sound name)
 * and plays it. The constructor appends the object to the given list and takes its position there
 * as id. load and serialize exchange the flags and the sound name as key-value settings, and
 * soundfile is written only when it differs from the current locale's name. play hands the fixed
 * names to the backend host as alert types, opens a layer for any other name and keeps that player
 * while the same tune repeats; release drops the player.
 */
package shared.onyx.sound;

import onyx.platform.AppInitializer;
import shared.onyx.service.BackendHost;
import shared.onyx.service.Lifecycle;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.PropertyMap;

// -----------------------------------------------------------------------------------------------
public class NotificationSound implements Playable
{
  public String name;
  public String title;
  public boolean enabled;
  public boolean vibrate;
  public int      id;
  public SoundNames soundNames;
  public String     soundName;
  private SoundNames defaultSoundNames;

  // ---------------------------------------------------------------------------------------------
  public NotificationSound(DynamicArray list, String _name, String _title, boolean _enabled, final SoundNames _soundNames, boolean _vibrate)
  {
    name              = _name;
    title             = _title;
    enabled           = _enabled;    
    soundNames        = _soundNames;
    defaultSoundNames = soundNames;
    soundName         = soundNames.getName();
    vibrate           = _vibrate; 
    if(list!=null)
    {
      // id equals the index this sound gets in the list; without a list it stays 0.
      id = list.size();
      list.append(this);
    }
  }

  // ---------------------------------------------------------------------------------------------
  public void load(PropertyMap props)
  {
    enabled  = props.getInt("enabled") >0;
    vibrate  = props.getInt("vibrate") >0;

    String file = props.getOrEmpty("soundfile");
    if(file.length() > 0)
      soundName = soundNames.hasName(file) ? soundNames.getName() : file;
  }

  // ---------------------------------------------------------------------------------------------
  public String serialize()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("id=");
    sb.append(String.valueOf(id));
    sb.append(";enabled=");
    sb.append(enabled ? "1" : "0");
    sb.append(";vibrate=");
    sb.append(vibrate ? "1" : "0");
    // The default sound is left out, e.g. id=2;enabled=1;vibrate=0.
    if(!soundName.equals(soundNames.getName())) 
    {
      sb.append(";soundfile=");
      sb.append(soundName);
    }
    return sb.toString();
  }  

  // ---------------------------------------------------------------------------------------------
  @Override
  public void play()
  {
    try
    {
      // A disabled sound also skips vibration, which happens inside playSound.
      if (!enabled) return;
      playSound(soundName);
    }
    catch (Exception e)
    {
      Logger.logErrorWithCause("Sound.play() "
          + "fehlgeschlagen! \"" + soundName + "\"", e);
    }
  }
  
  private Lifecycle player;
  private String loadedSound;
  
  private void playSound(String tune)
  {
    final BackendHost app = AppInitializer.getApp().getNetwork();
    if(app == null) return;

    if (tune.equals("Keine")) {}
    else if (tune.equals("Standard")) app.setListener(javax.microedition.ui.AlertType.INFO);
    else if (tune.equals("Alarm"))    app.setListener(javax.microedition.ui.AlertType.ALARM);
    else if (tune.equals("Wichtig"))  app.setListener(javax.microedition.ui.AlertType.c);
    else
    {
      // ----- abspielen, ggf. zuvor den Player des zuletzt abgspielten Sound schließen --------------
      try
      {
        // The old player gets onResume and is dropped only when a different tune is requested;
        // repeating the same tune reuses it.
        if (player != null && !tune.equals(loadedSound))
        {
          player.onResume();
          player = null;
        }
        if (player == null)
        {
          player = app.openLayer(tune);
          loadedSound = tune;
        }
        if (player != null) player.start();
      }
      catch (Exception e)
      {
        Logger.logError("play \"" + this + "\" E: " + e.toString());
      }
    }
    // Runs for every tune, including Keine and failed plays, because the catch above does not
    // return.
    if (vibrate) app.close();
  }
  
  public void release()
  {
    if(player != null)
    {
      player.onResume();
      player = null;    
    }
  }
}
