/*
 * Closed set of three command kinds, each with an id from 0 to 2 and a display label taken from
 * StringTable. The private constructor stops further instances from being made. Equality and
 * hashing use only the id.
 */
package shared.onyx.command;

import shared.onyx.lang.StringTable;

public class CommandKind {

	public static final CommandKind FIRST   = new CommandKind(0, StringTable.wA);
	public static final CommandKind SECOND  = new CommandKind(1, StringTable.wB);
	public static final CommandKind THIRD   = new CommandKind(2, StringTable.wC);
	
	/**
	 * fromId searches this array, so a kind left out of it can never be found by id.
	 */
	public static final CommandKind[] VALUES = new CommandKind[]
	{                                                
				                           CommandKind.FIRST, CommandKind.SECOND, CommandKind.THIRD
	};
	
	/**
	 * Linear search over VALUES; fromId(1) returns SECOND, and an id outside 0-2 returns null.
	 */
	public static CommandKind fromId(int id)
	{
		for (CommandKind c : VALUES)
		{
			if (c.getId() == id)
				return c;
		}
		return null;
	}
	
	
	private int id;
	private String label;
	
	private CommandKind(int id, String label)
	{
		this.id = id;
		this.label = label;
	}
	
	public int getId()
	{
		return this.id;
	}
	
	@Override
	public String toString()
	{
		return this.label;
	}
	
	///////////////////////////////////////////////////////////////////
	//                     hashCode and equals                       //
	///////////////////////////////////////////////////////////////////
	@Override
	public int hashCode() {
		return getId();
	}
	
	@Override
	public boolean equals(Object ob) {
		if (ob instanceof CommandKind) {
			CommandKind c = (CommandKind) ob;
			return getId() == c.getId();
		} else
			return false;
	}
	
}
