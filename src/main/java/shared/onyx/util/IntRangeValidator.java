/*
 * Accepts text that parses as an int and, when a proper range is set, lies within it inclusively;
 * failures store a localized message via setError.
 */
package shared.onyx.util;

import shared.onyx.lang.StringTable;

public class IntRangeValidator extends Validator
{
	private int rangeLower = 0;
	private int rangeHigher = 0;
	/**
	 * When true, 0 passes even if it lies outside the range.
	 */
	private boolean allowZero;
	

	public IntRangeValidator() {
		super();
	}
	
	public IntRangeValidator(int rangeLower, int rangeHigher)
	{
		super();
		this.rangeLower = rangeLower;
		this.rangeHigher = rangeHigher;
	}

	public IntRangeValidator(int rangeLower, int rangeHigher, boolean allowZero)
	{
		super();
		this.rangeLower = rangeLower;
		this.rangeHigher = rangeHigher;
		this.allowZero = allowZero;
	}

	@Override
	public boolean validate(String value)
	{
		try
		{
			int index = Integer.parseInt(value);

			// A range applies only when lower is below higher, so the default 0,0 accepts any
			// parseable int.
			if (rangeLower < rangeHigher)
			{
				// E.g. range 5..10 with allowZero: "0" passes, "3" fails as below the minimum,
				// "10" passes.
				if (allowZero && index==0)
					return true;
				
				if (index < rangeLower)
				{
					setError(StringUtil.fillPlaceholders(StringTable.valueBelowMinimum,new String[]{value,""+rangeLower}));
					return false;
				} 
				else if (index > rangeHigher)
				{
					setError(StringUtil.fillPlaceholders(StringTable.valueAboveMaximum,new String[]{value,""+rangeHigher}));
					return false;
				}
			}

			return true;

		}
		catch (Exception e)
		{
			// Reached for non-numeric or null text, whose NumberFormatException message goes into
			// the error.
			setError(StringUtil.fillPlaceholders(StringTable.invalidNumber,new String[]{value, e.getMessage()}));

			return false;
		}
	}

}
