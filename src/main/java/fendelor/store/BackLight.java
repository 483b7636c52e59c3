/*
 * Picks and drives a platform-specific screen wake-lock helper. create probes for several platform
 * classes by name and records the first that loads in the static backlightType. It then builds the
 * matching subclass by reflection and attaches the display, falling back to this base class if
 * anything fails. The base start keeps the wake-lock level written from two timer threads, and
 * stop cancels them and writes 0; subclasses override these along with getLevel and setLevel.
 */
package fendelor.store;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.ui.DisplayController;

import onyx.android.AndroidPlatform;
import shared.onyx.util.Logger;

public class BackLight {
    /**
     * Shared by all instances: 0 means not yet detected, and 1 to 4 pick a subclass in create; a
     * nonzero value skips probing on later calls.
     */
    public static int backlightType;
    protected DisplayController display;
    
    Timer fastTimer= null;
    Timer slowTimer= null;
    /**
     * The wake-lock value the timers write: 1000 while started, 0 after stop.
     */
    int level=0;
    long lastUpdate= 0;

    public static BackLight create(DisplayController display) {
        // Probes run in the order 2, 1, 3, 4, and each runs only while nothing has matched; a
        // missing class throws and leaves the type at 0. Cases 3 and 4 also need their platform
        // flag.
        if(backlightType==0)
            try {
                Class.forName("net.rim.device.api.system.Backlight");
                backlightType= 2;
            } catch(Throwable ex) {
                backlightType= 0;
            }
        if(backlightType==0)
            try {
                Class.forName("com.nokia.mid.ui.DirectUtils");
                backlightType= 1;
            } catch(Throwable ex) {
                backlightType= 0;
            }
        if(AndroidPlatform.instance.isAndroid() && backlightType==0)
            try {
                Class.forName("android.app.Activity");
                backlightType= 3;
            } catch(Throwable ex) {
                backlightType= 0;
            }
        if(AndroidPlatform.instance.isIphone() && backlightType==0)
			try {
				Class.forName("fendelor.util.IPhoneBackLight");
                backlightType= 4;
			} catch (Throwable ex) {
        		backlightType= 0;
			}
        // Each subclass needs a public no-argument constructor for newInstance. On any failure the
        // type resets to 0, so the next create probes again, and this call falls through to the
        // base class.
        switch(backlightType) {
        case 1:
            try {
                BackLight bl= (BackLight)Class.forName("fendelor.util.NokiaBackLight").newInstance();
                bl.attach(display);
                return bl;
            } catch (Throwable ex) {
                backlightType= 0;
            }
            break;
        case 2:
            try {
                BackLight bl= (BackLight)Class.forName("fendelor.util.RimBackLight").newInstance();
                bl.attach(display);
                return bl;
            } catch (Throwable ex) {
                backlightType= 0;
            }
            break;
        case 3:
            try {
                BackLight bl= (BackLight)Class.forName("fendelor.w.b").newInstance();
                bl.attach(display);
                return bl;
            } catch (Throwable ex) {
                backlightType= 0;
            }
            break;
        case 4:
            try {
                BackLight bl= (BackLight)Class.forName("fendelor.util.IPhoneBackLight").newInstance();
                bl.attach(display);
                return bl;
            } catch (Throwable ex) {
                backlightType= 0;
            }            
            break;
        }
        // Reached when no type matched or loading failed; the base class then uses its own timers.
        return new BackLight(display);
    }
    
    /**
     * Used by the subclasses built through newInstance, which get their display later through
     * attach.
     */
    protected BackLight() {
    }

    protected BackLight(DisplayController display) {
        this.display= display;
    }
    
    protected void attach(DisplayController display) {
        this.display= display;
    }

    /**
     * Pushes level 1000 at once, then again from two timers with 500 ms periods offset by 250 ms,
     * giving a write every 250 ms. Existing timers are kept, so repeated calls add no timers.
     */
    public void start() {
        level= 1000;
        if(display!= null) {
            if(fastTimer==null) {
                fastTimer= new Timer();
                TimerTask ttask= new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // Locking on display keeps the writes from both timers and the caller
                            // thread one at a time.
                            synchronized(display) {
                                display.setWakeLockMode(level);
                            }
                        } catch(Throwable ex) {
                            Logger.logError("Backlight1 "+ex.toString());
                        }
                    }
                };
                fastTimer.schedule(ttask, 250, 500);
            }
            if(slowTimer==null) {
                slowTimer= new Timer();
                TimerTask ttask= new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            synchronized(display) {
                                display.setWakeLockMode(level);
                            }
                        } catch(Throwable ex) {
                            Logger.logError("Backlight2 "+ex.toString());
                        }
                    }
                };
                slowTimer.schedule(ttask, 500, 500);
            }
            // Writes at once, so the level applies before the first timer fires.
            synchronized(display) {
                display.setWakeLockMode(level);
            }
        }
    }
    
    public void stop() {
        // stop writes level 0 only if a timer was running, so calling it twice or before start
        // touches nothing.
        boolean stopped= false;
        if(fastTimer!=null) {
            fastTimer.cancel();
            fastTimer= null;
            stopped= true;
        }
        if(slowTimer!=null) {
            slowTimer.cancel();
            slowTimer= null;
            stopped= true;
        }
        if(stopped && display!=null) {
            level= 0;
            synchronized(display) {
                display.setWakeLockMode(level);
            }
        }
    }

    /**
     * The base class reports -1 and ignores setLevel and setDelay; subclasses may override them.
     */
    public int getLevel() {
        return -1;
    }

    public void setLevel(int level) {
    }

    public void setDelay(int millis) {
        
    }
}
