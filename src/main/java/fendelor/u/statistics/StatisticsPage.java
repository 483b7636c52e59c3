/*
 * Lists all statistics of one type from a StatisticManager as StatisticsForm tiles and listens to
 * the manager. layoutItems rebuilds the tiles and lays them out; onChanged with source 1 hands the
 * page to DisplayManager.init.
 */
package fendelor.u.statistics;

import onyx.itemlist.ItemListScreen;
import shared.onyx.util.DynamicArray;
import fendelor.stats.StatisticListener;
import fendelor.stats.StatisticManager;
import fendelor.stats.StatisticValue;
import fendelor.ui.DisplayManager;

public class StatisticsPage extends ItemListScreen implements Runnable,
    StatisticListener {

  private StatisticManager source;

  private int type;

  public StatisticsPage(StatisticManager source, int type,
      String label) {
    super(label);
    this.type = type;
    this.source = source;
    layoutItems();
    // Registered after the first layout, so events only arrive once tiles exist.
    this.source.addListener(this);
  }

  @Override
  public void layoutItems() {
    DynamicArray<StatisticValue> all = source.getStatistics(type);
    clearItems();
    for (StatisticValue value : all) {
      StatisticsForm form = new StatisticsForm(value, this);
      addItem(form);
    }
    createPlaceholder();
  }

  /*
   * (non-Javadoc)
   * @see
   * java.lang.Runnable#run()
   */
  @Override
  public void run() {
    layoutItems();
  }

  /**
   * Lays out the existing tiles without rebuilding them; tiles call it after their order changes.
   */
  public void createPlaceholder() {
    super.layoutItems();
  }

  /*
   * (non-Javadoc)
   * @see fendelor.stats.StatisticListener#onChanged(int)
   */
  @Override
  public void onChanged(int source) {
    if (1 == source) { // update disposition
      DisplayManager.init(this);
    }
  }

  @Override
  public String getIconName() {
    return "pager_statistics.svg";
  }

}
