/*
 * Checks text against a fixed list of allowed choices, matched case-insensitively, and also
 * accepts a numeric position into that list; failures are reported through the inherited setError.
 */
package shared.onyx.util;

import shared.onyx.lang.StringTable;

public class ChoiceValidator extends Validator
{
	private String[] choices;

	public ChoiceValidator()
	{
		this.choices=null;
	}
	
	public ChoiceValidator(String[] choices)
	{
		this.choices=choices;
	}
	
	public String[] getChoices()
	{
		return choices;
	}

	/**
	 * The first case-insensitive match wins; otherwise the text is read as a number without a
	 * range check, and unparseable text yields 0. With choices {"low","high"}: "HIGH" gives 1, "5"
	 * gives 5, "x" gives 0.
	 */
	public int indexOf(String value)
	{
		String[] choices=getChoices();
		for (int i = 0; i < choices.length; i++)
		{

			if (value.equalsIgnoreCase(choices[i]))
				return i;

		}

		try
		{
			return Integer.parseInt(value);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	
	@Override
	public boolean validate(String value)
	{
		String[] choices=getChoices();
		if(choices==null)
			return true; // allow anything
	
		
		
		for (int i = 0; i < choices.length; i++)
		{

			if (value.equalsIgnoreCase(choices[i]))
				return true;

		}

		try
		{
			int index = Integer.parseInt(value);

			// Numeric text passes only as a position from 0 to length-1, so "2" fails for two
			// choices.
			return (index >= 0 && index < choices.length);
		}
		catch (Exception e)
		{

		}

		setError(StringUtil.fillPlaceholders(StringTable.invalidChoice,new String[]{value}));

		return false;

	}
	
	
}
