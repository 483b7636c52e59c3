/*
 * Holds one object value for subclasses; the base reset does nothing.
 */
package fendelor.ui;

public abstract class ValueHolder {

   private Object value;
   
   
   public Object getValue() { 
	   return value;
   }

   public void setValue(Object value) {
	   this.value = value;	
   }
   
   public void reset() {
   }
   
}
