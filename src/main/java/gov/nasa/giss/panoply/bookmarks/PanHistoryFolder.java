package gov.nasa.giss.panoply.bookmarks;

import gov.nasa.giss.text.PrintfFormat;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
A bookmark folder used to represent items opened in the past, grouped by
date opened.
*/
public class PanHistoryFolder
	extends PanBookmarksFolder
	{
	private static final Logger LOGGER = LoggerFactory.getLogger(PanHistoryFolder.class);

	private static final PrintfFormat PFORMAT_2D = new PrintfFormat("%02d");
	private static final PrintfFormat PFORMAT_4D = new PrintfFormat("%04d");
	private static final SimpleDateFormat FORMATTER1
		= new SimpleDateFormat("EEEE, MMMM dd, yyyy");

	private GregorianCalendar cal_;
	private int year_;
	private int month_;
	private int day_;

	private PanHistoryFolder(PanBookmarksNode parent)
		{
		// The name stays null because getName derives it from the date. Clearing the calendar
		// zeroes the time fields, so cal_ is midnight local time of the folder's day.
		super(parent, null);
		cal_ = new GregorianCalendar();
		cal_.clear();
		}

	/**
	Construct a folder for the given date.
	@param parent An optional parent node, may be 'null'.
	@param date The date as YYYYMMDD.
	*/
	public PanHistoryFolder(PanBookmarksNode parent, String date)
		{
		// The string must be at least 8 digits; shorter input throws
		// StringIndexOutOfBoundsException and non-digits NumberFormatException. Example:
		// "20100403" gives 2010, 4, 3.
		this(parent);

		// ex: 20100403
		String ys = date.substring(0, 4);
		String ms = date.substring(4, 6);
		String ds = date.substring(6, 8);
		if(ms.startsWith("0"))
			ms = ms.substring(1, 2);
		if(ds.startsWith("0"))
			ds = ds.substring(1, 2);

		year_ = Integer.parseInt(ys);
		month_ = Integer.parseInt(ms);
		day_ = Integer.parseInt(ds);
		// Months are stored 1-based; the calendar wants 0-based.
		cal_.set(year_, month_ - 1, day_);
		}

	/**
	Construct a folder for the given date.
	@param parent An optional parent node, may be 'null'.
	@param year The year, YYYY.
	@param month The month value, MM, 1 to 12.
	@param day The day value, DD, 1 to 31.
	*/
	public PanHistoryFolder(PanBookmarksNode parent, int year, int month, int day)
		{
		this(parent);

		year_ = year;
		month_ = month;
		day_ = day;
		cal_.set(year_, month_ - 1, day_);
		}

	/**
	Is this folder for today?
	*/
	public boolean isTodayFolder()
		{
		GregorianCalendar today = new GregorianCalendar();
		int year = today.get(GregorianCalendar.YEAR);
		int month = today.get(GregorianCalendar.MONTH) + 1;
		int day = today.get(GregorianCalendar.DAY_OF_MONTH);
		int[] date = getDate();
		return (date[0] == year) && (date[1] == month) && (date[2] == day);
		}

	/**
	Get name, overriding method to give name based on date.
	*/
	public String getName()
		{
		if(isTodayFolder())
			return "Earlier Today";

		FORMATTER1.setCalendar(cal_);
		// In an English default locale, 2010-04-03 gives "Saturday, April 03, 2010".
		return FORMATTER1.format(cal_.getTime());
		}

	/**
	 * The name is always derived from the date.
	 */
	public boolean isNameSet()
		{ return false; }

	/**
	Get age of this folder, in days.
	*/
	public int getAge()
		{
		GregorianCalendar today = new GregorianCalendar();
		long diffMS = today.getTimeInMillis() - cal_.getTimeInMillis();
		// Whole days since midnight of the folder's date, truncated: 36 hours gives 1, and
		// anything later on the same day gives 0. Future dates give 0 or less.
		return (int)(diffMS/86400000);
		}

	public int[] getDate()
		{
		return new int[] { year_, month_, day_ };
		}

	public String getDateString()
		{
		// Zero-padded YYYYMMDD, the form the String constructor parses: 2010, 4, 3 gives
		// "20100403".
		return PFORMAT_4D.sprintf(year_)
			+ PFORMAT_2D.sprintf(month_)
			+ PFORMAT_2D.sprintf(day_);
		}

	/**
	All children of this folder must be PanBookmark items.
	@throws IllegalArgumentException if null or not a PanBookmark.
	*/
	public void add(TreeTableNode child)
		{
		if(child == null)
			throw new IllegalArgumentException("Can't insert a null.");
		if(! (child instanceof PanBookmark) )
			throw new IllegalArgumentException("Can only add a PanBookmark to a day folder.");

		removeExistingDuplicate((PanBookmark)child);

		super.add(child);
		}

	/**
	All children of this folder must be PanBookmark items.
	@throws IllegalArgumentException if null or not a PanBookmark.
	*/
	public void add(int index, TreeTableNode child)
		{
		if(child == null)
			throw new IllegalArgumentException("Can't insert a null.");
		if(! (child instanceof PanBookmark) )
			throw new IllegalArgumentException("Can only add a PanBookmark to a day folder.");

		// A duplicate is removed before inserting, so the index applies to the list after that
		// removal.
		removeExistingDuplicate((PanBookmark)child);

		super.add(index, child);
		}

	private void removeExistingDuplicate(PanBookmark node)
		{
		// Only the first child with the same URI is removed, so a re-opened item appears once. A
		// node whose object yields no URI is never matched.
		int isize = getChildCount();
		if(isize == 0)
			return;
		URI u1 = getURI(node.getObject());
		if(u1 == null)
			return;
		for(int i = 0; i < isize; i++)
			{
			URI u2 = getURI(((PanBookmarksNode)getChildAt(i)).getObject());
			if(u1.equals(u2))
				{
				super.remove(i);
				return;
				}
			}
		}

	private static URI getURI(Object o)
		{
		try
			{
			// Files and URLs are turned into URIs so both kinds compare by location. Any other
			// type gives null.
			if(o instanceof File)
				return ((File)o).toURI();
			if(o instanceof URL)
				return ((URL)o).toURI();
			if(!(o instanceof URI))
				return null;
			return (URI)o;
			}
		catch(Exception exc)
			{
			// A URL that is not a valid URI is treated as having none.
			LOGGER.warn("getURI error, returning null");
			exc.printStackTrace();
			return null;
			}
		}

	public PanHistoryFolder copy()
		{
		// The copy has no parent. Children are copied one by one through add, so the same checks
		// apply, and null copies are skipped.
		PanHistoryFolder result = new PanHistoryFolder(null, year_, month_, day_);

		int isize = getChildCount();
		if(isize == 0)
			return result;

		for(int i = 0; i < isize; i++)
			{
			Object child = getChildAt(i);
			if(child instanceof PanBookmark)
				{
				PanBookmark b = ((PanBookmark)child).copy();
				if(b != null)
					result.add(b);
				}
			}

		return result;
		}
	}
