package shared.onyx.trend;

/**
Provides constants defining trend direction.
*/
public enum Direction {
	/**
	Indicates increasing trend.
	*/
	INCREASING,

	/**
	Indicates decreasing trend.
	*/
	DECREASING,

	/**
	Indicates trend standstill.
	*/
	STANDSTILL,

	/**
	Indicates undefined trend direction.
	*/
	NOTHING
}
