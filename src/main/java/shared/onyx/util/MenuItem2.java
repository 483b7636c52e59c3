/*
 * Describes one menu entry: category, mode, flags, name, label, an optional validator and action,
 * and a view holder attached later. Static EMPTY instances and shared static arrays of selected
 * indexes and views serve as common defaults and caches, which clearCaches resets to empty arrays.
 */
package shared.onyx.util;

import onyx.android.AndroidPlatform;

public class MenuItem2
{
	// static

	// used if no validator needed
	public static final Validator NO_VALIDATOR = null;

	public static final MenuItem2 EMPTY = new MenuItem2(0, 1, 4, "", "");

	public static final MenuItem2 EMPTY_MARKED = new MenuItem2(0, 1, 4, "", "").setMarked();

	public static int[] selectedIndexes = new int[0];
	
	public static javax.microedition.ui.Command[] views = new javax.microedition.ui.Command[0];

	/**
	 * One instance shared by every mode 3 item created without a validator, so its error state is
	 * shared as well.
	 */
	private static IntRangeValidator intValidator = new IntRangeValidator();

	public static void clearCaches()
	{
		selectedIndexes = new int[0];
		views = new javax.microedition.ui.Command[0];
	}


	
	// instance
	
	
    public int category;
	public int mode;
	public int flags;
	public String label;
	public String name;
	public Validator validator;
	public TextSink action;
	private ViewHolder holder;
	public boolean marked;

	public MenuItem2(int category, int mode, int flags, String name, String label, Validator validator, TextSink action)
	{
		this.category = category;
		this.mode = mode;
		
		int flagsOverride = 0;
		
		// If any of bits 0x20, 0x40 or 0x80 is set, bit 0x1 is added on Android unless 0x20 is
		// set, and on iPhone unless 0x40 is set. E.g. flags 0x40 becomes 0x41 on Android but stays
		// 0x40 on iPhone.
		if((flags & 0xe0)!=0)
		{
			if(AndroidPlatform.instance.isAndroid()
			&& (flags & 0x20)==0)
				flagsOverride = 1;
			
			if(AndroidPlatform.instance.isIphone()
			&& (flags & 0x40)==0)
				flagsOverride = 1;
		}
		this.flags = flags | flagsOverride;
		
		this.label = label;
		this.name = name;
		this.validator = validator;
		
		if(this.validator==null && this.mode==3)
			this.validator = intValidator;

		int test=this.mode;
		this.action=action;
	}

	public MenuItem2(int category, int mode, int flags, String name, String label, Validator validator)
	{
		// Chains down to the full constructor with no action.
		this(category, mode,flags,name,label,validator,null);
	}

	public MenuItem2(int category, int mode, int flags, String name, String label)
	{
		this(category, mode,flags,name,label,NO_VALIDATOR);
	}
	
	public MenuItem2()
	{
		this(0, 1, 4, "", "");
	}
	
	public MenuItem2 setMarked()
	{
		marked = true;
		
		return this;
	}

	public Validator getValidator()
	{
		return validator;
	}

	public boolean validate(String value)
	{
		// Items without a validator accept any value.
		return validator==null || validator.validate(value);
	}

	public MenuItem2 setHolder(ViewHolder viewHolder)
	{
		this.holder = viewHolder;	
		
		return this;
	}

	public ViewHolder getHolder()
	{
		return this.holder;
	}

}
