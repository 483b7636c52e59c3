/*
 * Holds two booleans; the private constructor means the only instances are the three shared
 * constants, and of() chooses between two of them.
 */
package shared.onyx.util;

/**
 * Two boolean flags with shared constant instances.
 */
public class Flags
{

  public static Flags NEITHER = new Flags(false,false);
  public static Flags BOTH = new Flags(true,true);
  public static Flags SECOND_ONLY = new Flags(false,true);

  private boolean first;
  private boolean second;
  
  private Flags(boolean first, boolean second)
  {
    this.first = first;
    this.second = second;
  }

  public boolean isFirst()
  {
    return first;
  }

  public boolean isSecond()
  {
    return second;
  }

  /**
   * The argument becomes the first flag and the second is always true: of(false) returns
   * SECOND_ONLY, so of() never returns NEITHER.
   */
  public static Flags of(boolean second)
  {
    return second ? BOTH : SECOND_ONLY;
  }
  
} // end of class Flags
