package gov.nasa.giss.map.proj;

import java.util.EventListener;

/**
	Listens for changes in the value of an extra projection parameter.
*/
public interface ProjParameterListener extends EventListener
{
	/**
		Called after the value of a parameter has changed. A null event asks a 
		projection to re-read all of its parameters.
		
		@param e	the event, whose source is the changed ExtraParameter
	*/
	void parameterChanged(ProjParameterEvent e);
}
