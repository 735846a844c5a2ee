/*
 * On/off projection parameter that starts at its default; setSelected notifies listeners only when
 * the value actually flips, so repeating the same value causes no rescale.
 */
package gov.nasa.giss.map.proj;

/**
	An extra projection parameter that is on or off.
*/
public class BooleanParameter extends ExtraParameter
{
	private boolean default_;
	private boolean selected_;
	
	
	public BooleanParameter(String description, String label, boolean dflt)
	{
		super(description, label);
		default_ = dflt;
		selected_ = dflt;
	}
	
	
	public boolean getDefault()
	{
		return default_;
	}
	
	
	public boolean isSelected()
	{
		return selected_;
	}
	
	
	/**
		Set the value and tell the listeners if it changed.
	*/
	public void setSelected(boolean selected)
	{
		if (selected != selected_)
		{
			selected_ = selected;
			fireParameterChanged();
		}
	}
}
