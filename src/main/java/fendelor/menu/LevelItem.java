package fendelor.menu;

/**
 * A menu item drawn at one of several levels; MenuBar puts its items on level 2.
 */
public interface LevelItem {
    void setLevel(int level);
}
