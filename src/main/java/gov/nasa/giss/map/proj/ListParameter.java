/*
 * Holds a choice among a fixed array of items as an index, checking the range and notifying the
 * ExtraParameter listeners only when a set actually changes the selection.
 */
package gov.nasa.giss.map.proj;

/**
	An extra projection parameter that picks one item of a list.
*/
public class ListParameter extends ExtraParameter
{
	private Object[] items_;
	private int index_;
	
	
	public ListParameter(String description, String label, Object[] items, int defaultIndex)
	{
		super(description, label);
		items_ = items;
		index_ = defaultIndex;
	}
	
	
	public int getIndex()
	{
		return index_;
	}
	
	
	/**
		Select an item by index and tell the listeners if it changed.
		
		@throws IllegalArgumentException if there is no such item
	*/
	public void setIndex(int index)
	{
		if (index < 0 || index >= items_.length)
		{
			throw new IllegalArgumentException("No item " + index + " in " + getLabel());
		}
		// Setting the current index again returns without firing, so listeners never see a change
		// that changed nothing; the constructor's default index is stored without firing.
		if (index != index_)
		{
			index_ = index;
			fireParameterChanged();
		}
	}
}
