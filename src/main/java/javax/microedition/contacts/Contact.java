package javax.microedition.contacts;

/**
 * A name and number pair; either may be null when read from a cursor column.
 */
public class Contact {
	
	String name;
	String number;
	
	public Contact(String name,String number) {
		this.name = name;
		this.number = number;
	}
	
    /**
     * Get a single String value for a field.
     *
     * @param id           The field to retrieve: 105 and 106 give the name,
     * 115 gives the number.
     * @param index        Not used.
     * @return             value of the field, or null for any other id.
     */
    public String getText(int id, int index) {
    	// 105 and 106 both give the name; the index argument is never read.
    	switch (id) {
		case 105:
		case 106:{
			return name;
		}
	
		case 115:{
			return number;
		}
		default:
			break;
		}
    	
    	return null;
    }
    
	/**
     * Get the value of a field as an array of Strings.
     * @param id           The field to retrieve: 105 and 106 give the name,
     * 115 gives the number.
     * @param index        Not used.
     * @return             a one-element array with the value, or null for
     * any other id.
     */
   public String[] getTexts(int id, int index) {
       
       switch (id) {
    case 105:
	case 106:{
		// A fresh one-element array on each call; changing it does not touch this Contact.
		return new String[]{name};
	}

	case 115:{
		return new String[]{number};
	}
	default:
		break;
	}
   
		return null;
   }

    /**
     * Return whether or not this Contact supports the field <code>id</code>.
     * @param id          The name/field to check.
     * @return 1          if the field is supported, otherwise 0.
     */
   public int supportsType(int id) {
    	
	   switch (id) {
	case 105:
	case 106:
	case 115:{
		return 1;
	}
	default:
		break;
	}
       
       // Every id outside 105, 106 and 115 gives 0.
       return 0;
   }



}
