package javax.microedition.contacts;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A <code>ContactCollection</code> is a container of <code>Contact</code>
 * items. 
 *
 */
public class ContactCollection extends Vector {

	public static final String EMPTY_VALUE = null; 
	
    /**
     * Return an Enumeration of the Contact objects in this collection.
     * 
     * @return an <code>Enumeration</code> of the Contact objects in this 
     * collection, <code>java.util.Enumeration</code>.
     */
    public Enumeration getEntries() {
    	// Backed by Vector.elements, so entries come in insertion order.
    	return this.elements();
    }

    /**
     * Query as to whether the type is supported.
     * @param id the type to check for.
     * @return true if the type is supported.
     */
    public boolean supportsType(int id) {
    	
    	// No types are supported here; ContactList overrides this for 105, 106 and 115.
    	return false;
    }
}
