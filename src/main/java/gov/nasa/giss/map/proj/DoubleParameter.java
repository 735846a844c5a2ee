/*
 * Numeric projection parameter bounded by a range whose ends may each be open or closed. setValue
 * checks the range, stores a changed value and fires the event that the owning projection follows.
 */
package gov.nasa.giss.map.proj;

/**
	An extra projection parameter holding a number within a range.
*/
public class DoubleParameter extends ExtraParameter
{
	private String units_;
	private double default_;
	private double value_;
	private double min_;
	private double max_;
	private boolean minInclusive_;
	private boolean maxInclusive_;
	
	
	/**
		@param description	long description
		@param label	short label for a field
		@param units	units shown after the value
		@param dflt	the default (and first) value
		@param min	lowest value
		@param max	highest value
		@param minInclusive	true if min itself is allowed
		@param maxInclusive	true if max itself is allowed
	*/
	public DoubleParameter(String description, String label, String units, double dflt,
			double min, double max, boolean minInclusive, boolean maxInclusive)
	{
		super(description, label);
		units_ = units;
		default_ = dflt;
		value_ = dflt;
		min_ = min;
		max_ = max;
		minInclusive_ = minInclusive;
		maxInclusive_ = maxInclusive;
	}
	
	
	public String getUnits()
	{
		return units_;
	}
	
	
	public double getDefault()
	{
		return default_;
	}
	
	
	public double getValue()
	{
		return value_;
	}
	
	
	/**
		Set the value and tell the listeners if it changed.
		
		@param value	the new value
		@throws IllegalArgumentException if the value is outside the range
	*/
	public void setValue(double value)
	{
		// With min 0 exclusive and max 90 inclusive, 0 is rejected and 90 is accepted; NaN fails
		// both comparisons and is rejected.
		boolean ok = (minInclusive_ ? value >= min_ : value > min_)
				&& (maxInclusive_ ? value <= max_ : value < max_);
		if (!ok)
		{
			// Thrown before anything changes, so value_ stays as it was and no listener is called.
			throw new IllegalArgumentException(getLabel() + " must lie between " + min_ + " and " + max_);
		}
		// An equal value fires nothing and so causes no needless rescale.
		if (value != value_)
		{
			value_ = value;
			fireParameterChanged();
		}
	}
}
