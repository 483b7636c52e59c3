/*
 * Abstract base for one statistic: an int value where -3000000 means unset, an optional divisor
 * (sampleCount) for scaled display, a public type code the manager filters on, and a persisted
 * property map of display preferences. Every constructor chains into the four-argument one, which
 * derives the short name, loads the saved string from PropertyManager under the storage key and
 * fills in defaults for Enlargement and Priority. The preference setters change the map and hand
 * saving to TaskExecutor. Subclasses supply update(fix, context), which the manager calls, and may
 * override onEvent.
 */
package fendelor.stats;

import javax.microedition.ui.Image;

import shared.onyx.util.Background;
import shared.onyx.util.Logger;
import shared.onyx.util.ParsedPropertyMap;
import shared.onyx.util.StringUtil;
import shared.onyx.util.TaskExecutor;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;

import fendelor.store.IconLoader;
import fendelor.store.PropertyManager;

public abstract class StatisticValue {
    protected final String placeholder;
    /**
     * Initialized through getInstance when this class is first loaded, which is why the manager
     * publishes its instance before it builds any statistic.
     */
    protected static final StatisticManager manager = StatisticManagerImpl.getInstance();

    public abstract void update(GpsFix fix, int context);

    private StatisticListener listener;
    /**
     * Starts at 0, so notifyIfChanged fires on the first non-zero value but not when the first
     * value is 0.
     */
    private int lastNotified;
    protected boolean changed = false;
    /**
     * Divisor applied to value when reading or formatting; 1 or less means no scaling.
     */
    private int sampleCount;
    private String name;
    /**
     * Raw integer that may be scaled by sampleCount; -3000000 means unset.
     */
    protected int value;
    private String shortName;
    /**
     * Read directly by the manager: type-3 statistics receive GPS fixes and type-4 ones receive
     * coordinate events and refreshes.
     */
    public int type;

    /**
     * Holds the Enlargement and Priority preferences; it is stored in PropertyManager as a single
     * string.
     */
    private ParsedPropertyMap stats;

    private String description;
    private boolean enabled;
    private int key;

    private Image statistic;

    protected StatisticValue(int key, String name, String description, int number, String iconKey, int type) {
        this(key, name, description, type);
        // Overrides the default of 1 that the delegated constructor set.
        this.sampleCount = number;
        this.statistic = IconLoader.loadLocatedIcon(IconLoader.IconLocation.STATISTICS, Background.WHITE, iconKey);
    }

    protected StatisticValue(int key, String name, String description, String iconKey, int type) {
        this(key, name, description, type);
        this.statistic = IconLoader.loadLocatedIcon(IconLoader.IconLocation.STATISTICS, Background.WHITE, iconKey);
    }

    protected StatisticValue(int key, String name, String description, String iconKey, int type, int number) {
        this(key, name, description, iconKey, type);
        this.sampleCount = number;
    }

    private void loadState( ParsedPropertyMap stats) {
        // Defaults are only filled in for missing keys, so saved values take precedence.
        this.putDefault(stats, "Enlargement", "" + this.isDefaultEnlargement());
        this.putDefault(stats, "Priority", "" + this.getDefaultPriority());

    }

    private void putDefault(ParsedPropertyMap stats, String key1, String defaultValue) {
        if(stats.containsKey((Object)key1)) {
            return;
        }
        stats.put((Object)key1, (Object)defaultValue);
    }

    protected StatisticValue(int key, String name, String description, int type) {
        this.placeholder = "   --:--   ";
        this.sampleCount = 1;
        // -3000000 marks a value that has not been set yet
        this.value = -3000000;
        this.key = -3000000;
        this.key = key;
        this.name = name;
        this.description = description;
        this.enabled = true;
        this.changed = true;
        this.type = type;
        // The first piece of the split name becomes the short name, with the full name as fallback
        // when the split gives nothing.
        String[] page = StringUtil.splitLimited(this.name, 40, 99);
        if(page.length > 0) {
            this.shortName = page[0];
        } else {
            this.shortName = this.name;
        }

        if(key == -3000000) {
            Logger.logError("ERROR: No key value was assigned to the StatisticValue! : " + name);
        }

        try {
            String saved = PropertyManager.getInstance().getString(this.getStorageKey());
            // A stored string beginning with "true" or "false" is cleared in storage and parsed as
            // empty, so only the defaults apply.
            if(saved != null && (saved.startsWith("true") || saved.startsWith("false"))) {
                PropertyManager.getInstance().setString(this.getStorageKey(), "");
                saved = "";
            }

            this.stats = new ParsedPropertyMap(saved);
            this.loadState(this.stats);
        } catch (Exception e) {
            ;
        }

    }

    public String[] getKeys() {
        return new String [0];
    }

    /**
     * Writes the whole map as one string under the storage key; failures are discarded.
     */
    public void save() {
        try {
            String serialized = this.stats.toString();
            PropertyManager.getInstance().setString(this.getStorageKey(), serialized);
        } catch (Exception e) {
            ;
        }

    }

    public void setEnlargement(boolean enlargement) {
        this.stats.put((Object)"Enlargement", (Object)("" + enlargement));
        // Saving is deferred to TaskExecutor, so the map changes at once but is written later.
        this.scheduleSave();
    }

    public boolean isEnlargement() {
        return this.stats.getBoolean("Enlargement");
    }

    public void setPriority(int sort) {
        this.stats.put((Object)"Priority", (Object)("" + sort));
        this.scheduleSave();
    }

    private void scheduleSave() {
        TaskExecutor.execute2(new Runnable() {
            @Override
            public void run() {
                StatisticValue.this.save();
            }
        });
    }

    public int getPriority() {
        return this.stats.getInt("Priority");
    }

    public void setListener(StatisticListener listener) {
        this.listener = listener;
    }

    /**
     * Sends code 0 to the single listener only when the value differs from the last value sent.
     */
    public void notifyIfChanged() {
        if(this.listener != null && this.value != this.lastNotified) {
            this.lastNotified = this.value;
            this.listener.onChanged(0);
        }

    }

    public String getFormattedValue() {
        if(this.value != -3000000) {
            int div = this.getSampleCount();
            // Scaled path: 1234 with divisor 100 gives "12.34"; 12.3456 truncates to two decimals
            // by cutting the string, not rounding; 1000 with divisor 10 stays "100.0".
            if(div > 1) {
                String display = String.valueOf((float)this.value / (float)div);
                // 46 is the character code of '.'.
                int dot = display.indexOf(46);
                int required = (String.valueOf(div)).length() - 1;
                int i;
                if(dot != -1) {
                    if(display.length() - dot > 2) {
                        display = display.substring(0, dot + 3);
                    }
                } else {
                    display = display + ".";

                    for(i = 0; i < required; ++i) {
                        display = display + "0";
                    }
                }

                return display;
            } else {
                return String.valueOf(this.value);
            }
        } else {
            // Unset values show the placeholder text.
            return "   --:--   ";
        }
    }

    public String getSuffix() {
        return "";
    }

    public int getIntValue() {
        if(this.value != -3000000) {
            int div = this.getSampleCount();
            // Integer division truncates, e.g. 1299 with divisor 100 gives 12; an unset value
            // gives 0, the same as a real 0.
            return div > 1? this.value / div:this.value;
        } else {
            return 0;
        }
    }

    public float getFloatValue() {
        if(this.value != -3000000) {
            int div = this.getSampleCount();
            // Same scaling without truncation, e.g. 1299 with divisor 100 gives 12.99.
            return div > 1? (float)this.value / (float)div:(float)this.value;
        } else {
            return 0.0F;
        }
    }

    public void reset() {
        // Marks the value changed, so it counts as fresh data after a reset.
        this.value = -3000000;
        this.changed = true;
    }

    public String getDescription() {
        return this.description;
    }

    public String getName2() {
        return this.name;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public int getDefaultPriority() {
        return 0;
    }

    public boolean isDefaultEnlargement() {
        return false;
    }

    public int getSampleCount() {
        return this.sampleCount;
    }

    public synchronized Image getStatistic() {
        return this.statistic;
    }

    @Override
    public String toString() {
        StringBuffer buffy = new StringBuffer();
        buffy.append("name   :").append(this.name).append("\n");
        buffy.append("short  :").append(this.shortName).append("\n");
        buffy.append("desc   :").append(this.description).append("\n");
        buffy.append("enabled:").append(this.enabled).append("\n");
        return buffy.toString();
    }

    public int getType() {
        return this.type;
    }

    private String getStorageKey() {
        // Type-4 statistics store under their name followed by "4", e.g. "Speed4"; all other types
        // use the plain name.
        if(this.type == 3) {
            return this.getName2();
        } else if(this.type == 4) {
            return this.getName2() + Integer.toString(this.getType());
        } else {
            return this.getName2();
        }
    }

    /**
     * No-op by default; the manager calls it for type-4 statistics with context 4.
     */
    public void onEvent(Coordinate coord, int context) {

    }

}
