/*
 * Holds the label and the listener list shared by projection parameters. Subclasses keep their own
 * value and call fireParameterChanged after changing it, which passes one event naming this
 * parameter to each registered projection in the order they registered.
 */
package gov.nasa.giss.map.proj;

import java.util.ArrayList;

/**
	An extra parameter of a projection, such as a height or a rotation. The 
	projection that adds it listens for its changes.
*/
public abstract class ExtraParameter
{
	private String label_;
	private ArrayList<ProjParameterListener> listeners_ = new ArrayList<ProjParameterListener>();
	
	
	/**
		@param description	long description (not kept)
		@param label	short label for a field
	*/
	protected ExtraParameter(String description, String label)
	{
		label_ = label;
	}
	
	
	public String getLabel()
	{
		return label_;
	}
	
	
	public void addProjParameterListener(ProjParameterListener listener)
	{
		listeners_.add(listener);
	}
	
	
	/**
		Tells every listener that the value has changed.
	*/
	protected void fireParameterChanged()
	{
		ProjParameterEvent e = new ProjParameterEvent(this);
		// Listeners run one after another on the caller's thread; an exception from one stops the
		// rest.
		for (ProjParameterListener listener : listeners_)
		{
			listener.parameterChanged(e);
		}
	}
}
