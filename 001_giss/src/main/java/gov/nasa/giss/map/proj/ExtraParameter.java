package gov.nasa.giss.map.proj;

import java.util.ArrayList;

/**
	An extra parameter of a projection, such as a height or a rotation. The 
	projection that adds it listens for its changes.
*/
public abstract class ExtraParameter
{
	private String description_;
	private String label_;
	private ArrayList<ProjParameterListener> listeners_ = new ArrayList<ProjParameterListener>();
	
	
	protected ExtraParameter(String description, String label)
	{
		description_ = description;
		label_ = label;
	}
	
	
	public String getDescription()
	{
		return description_;
	}
	
	
	public String getLabel()
	{
		return label_;
	}
	
	
	public synchronized void addProjParameterListener(ProjParameterListener listener)
	{
		if (!listeners_.contains(listener))
		{
			listeners_.add(listener);
		}
	}
	
	
	/**
		Tells every listener that the value has changed.
	*/
	protected void fireParameterChanged()
	{
		ProjParameterListener[] listeners;
		synchronized (this)
		{
			listeners = listeners_.toArray(new ProjParameterListener[0]);
		}
		ProjParameterEvent e = new ProjParameterEvent(this);
		for (ProjParameterListener listener : listeners)
		{
			listener.parameterChanged(e);
		}
	}
}
