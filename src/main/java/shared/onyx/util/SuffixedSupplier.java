/*
 * Producer that asks the wrapped String producer for a fresh value on every call and appends the
 * fixed suffix.
 */
package shared.onyx.util;

public class SuffixedSupplier implements Producer {

  private Producer <String>supplier;
  private String suffix;
  public Object produce () {
    return SuffixedSupplier .this .getSuffixed ();
  }
  public SuffixedSupplier (Producer <String> newSupplier, String newSuffix) {
    this .supplier = newSupplier;
    this .suffix = newSuffix;
  }    
  
  public String getSuffixed () {
    return this .supplier .produce () + suffix;
  }

}
