package fendelor.u.stats;

/**
*
*   Source of a discrete level value.
*   
*/
public interface LevelSource
{

    /**
     * Returns the current level; SpeedLevelTracker reports 1, 2 or 3.
     */
    public int getLevel();   

}
