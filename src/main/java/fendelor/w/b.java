/*
 * The wake-lock variant BackLight.create picks in case 3. setLevel maps levels above 50 to mode 2
 * and others to 1; start writes that mode once without timers, and stop writes 0.
 */
package fendelor.w;

import fendelor.store.BackLight;

// loaded by name from BackLight.create
public class b extends BackLight {
    private int level2= 1;
    
    @Override
    public int getLevel() {
        return level2;
    }
    
    @Override
    public void setLevel(int level) {
        level2= level>50? 2: 1;
    }

    @Override
    public void start() {
        display.setWakeLockMode(level2);
    }

    @Override
    public void stop() {
        display.setWakeLockMode(0);
    }
}
