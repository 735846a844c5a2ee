/*
 * An event object that carries nothing but its source, so listeners must query that source for the
 * new value.
 */
package gov.nasa.giss.map.proj;

import java.util.EventObject;

/**
	Event sent when the value of an extra projection parameter changes; the 
	source is the ExtraParameter.
*/
@SuppressWarnings("serial")
public class ProjParameterEvent extends EventObject
{
	public ProjParameterEvent(Object source)
	{
		super(source);
	}
}
