package app.map3;

import shared.onyx.airspace.AirspaceShape;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.Grant;

/**
 * State the map views (2D, 3D, vector) share: how the map follows the position, the speed shown,
 * the text shown while the map loads, and which access state was shown last, so a view asks the
 * display again only when the access to a map changes.
 */
public final class PackFile
{
  /** A set of bits. */
  public static final class Bits
  {
    private int bits;

    public synchronized void set(int mask)
    {
      bits |= mask;
    }

    public synchronized void clear(int mask)
    {
      bits &= ~mask;
    }

    public synchronized boolean isSet(int mask)
    {
      return (bits & mask) != 0;
    }
  }

  /** 2: the map follows the position; 64: the map also turns with the heading. */
  public static final Bits flags = new Bits();

  public static float speed;

  public static String loadingText = StringTable.loading;

  private static AirspaceShape postedShape;
  private static Grant postedAccess;
  private static Object shownView;
  private static Grant shownAccess;

  private PackFile()
  {
  }

  /**
   * True when the access to the map differs from the one last posted for it (or another map is
   * shown); the new state counts as posted from then on.
   */
  public static synchronized boolean isAllowed(AirspaceShape shape, Grant access)
  {
    boolean changed = shape != postedShape || access != postedAccess;
    postedShape = shape;
    postedAccess = access;
    return changed;
  }

  /**
   * True when the view has not yet shown this access state; it counts as shown from then on.
   */
  public static synchronized boolean shouldShowAccessInfo(Object view, Grant access)
  {
    boolean changed = view != shownView || access != shownAccess;
    shownView = view;
    shownAccess = access;
    return changed;
  }
}
