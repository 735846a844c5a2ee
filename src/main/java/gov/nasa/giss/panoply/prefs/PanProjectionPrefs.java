/*
 * Static store of per-projection settings: a visibility flag and a list of string parameters for
 * each projection name known to ProjectionFactory. The list is built lazily on first use by any
 * accessor, with every projection visible and every parameter null. reset rebuilds it to that
 * state and discards earlier settings. Names are matched ignoring case; setters ignore unknown
 * names, and getters return false or null for them.
 */
package gov.nasa.giss.panoply.prefs;

import gov.nasa.giss.map.ProjectionFactory;
import gov.nasa.giss.map.proj.AbstractProjection;
import gov.nasa.giss.map.proj.EquirectangularRegional;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panoply projection visibility preferences store.
 */
public class PanProjectionPrefs {
	private final static Logger LOGGER = LoggerFactory.getLogger(PanProjectionPrefs.class);

	private static final Boolean TRUE  = true;
	private static final Boolean FALSE = false;
	private static ArrayList<ProjInfo> projinfo_;

	// register Equirectangular Regional
	static {
		ProjectionFactory.registerProjection(EquirectangularRegional.class);
	}

	// disallow instantiation
	private PanProjectionPrefs() {}

	private static void initList() {
		// The list follows the factory's name order, which is the order that getGlobal and getAll
		// return.
		String[] projections = ProjectionFactory.getNames();
		projinfo_ = new ArrayList<ProjInfo>(projections.length);
		for (String pname : projections ) {
			ProjInfo pi = new ProjInfo(pname, true);
			projinfo_.add(pi);
		}
	}

	public static void reset() {
		projinfo_ = null;
		initList();
	}

	public static void printList() {
		if (projinfo_ == null)
			initList();

		for (ProjInfo item : projinfo_) {
			System.out.println(item.getName());
		}
	}

	public static String[] getGlobal(boolean visiblesOnly) {
		if (projinfo_ == null)
			initList();

		ArrayList<String> v = new ArrayList<String>(projinfo_.size());

		for (ProjInfo item : projinfo_) {
			// do not include Equirectangular Regional
			if (item.getName() == "Equirectangular (Regional)" ||
					(visiblesOnly && ! item.isVisible()))
				continue;
			v.add(item.getName());
		}

		return v.toArray(new String[0]);
	}

	public static String[] getAll(boolean visiblesOnly) {
		if (projinfo_ == null)
			initList();

		ArrayList<String> v = new ArrayList<String>(projinfo_.size());

		for (ProjInfo item : projinfo_) {
			if (visiblesOnly && ! item.isVisible() &&
					item.getName() != "Equirectangular (Regional)")
				continue;
			v.add(item.getName());
		}

		return v.toArray(new String[0]);
	}

	public static boolean isVisible(String pname) {
		if (projinfo_ == null)
			initList();

		for (ProjInfo item : projinfo_) {
			if (item.getName().equalsIgnoreCase(pname))
				return item.isVisible();
		}
		// An unknown projection name reads as not visible.
		return false;
	}

	public static void setVisible(String pname, String s) {
		// Boolean.valueOf gives true only for "true" in any case; any other string, including
		// null, hides the projection.
		setVisible(pname, Boolean.valueOf(s));
	}

	public static void setVisible(String pname, Boolean b) {
		setVisible(pname, b.booleanValue());
	}

	public static void setVisible(String pname, boolean b) {
		// do not allow setting equirectangular visibility here
		if (pname.toLowerCase().indexOf("equirect") == 0)
			return;

		ProjInfo info = getInfo(pname);
		if (info != null)
			info.setVisible(b);
	}

	/**
	 * Unlike the single-name setter, this applies to every entry, equirectangular ones included.
	 */
	public static void setVisible(boolean b) {
		if (projinfo_ == null)
			initList();

		for (ProjInfo item : projinfo_)
			item.setVisible(b);
	}
	
	public static String getParam(String pname, int id) {
		ProjInfo info = getInfo(pname);
		if (info != null)
			return info.getParam(id);
		return null;
	}
	
	public static void setParam(String pname, int id, String value) {
		ProjInfo info = getInfo(pname);
		if (info != null)
			info.setParam(id, value);
	}

	private static ProjInfo getInfo(String pname) {
		if (projinfo_ == null)
			initList();

		for (ProjInfo item : projinfo_) {
			if (item.getName().equalsIgnoreCase(pname))
				return item;
		}
		return null;
	}

	public static class ProjInfo {
		private String pname_;
		private boolean visible_;
		private String[] params_;

		ProjInfo(String pname, boolean visible) {
			pname_ = pname;
			visible_ = visible;
			AbstractProjection projection = ProjectionFactory.create(pname, 2, 2);
			// dummy values of 2,2 so that the object can be made here;
			// only used for parameter count
			int psize = projection.getParameterCount();
			params_ = new String[psize];
			
			for (int i=0; i<psize; i++)
				params_[i] = null;
		}

		String getName() { return pname_; }
		boolean isVisible() { return visible_; }
		void setVisible(boolean visible) { visible_ = visible; }
		String getParam(int id) { 
			// Ids at or past the end of the array read as null, and writes to them are dropped; a
			// projection with no parameters stores nothing.
			if (id >= params_.length)
				return null;
			return params_[id];
		}
		void setParam(int id, String value) {
			if (id >= params_.length)
				return;
			params_[id] = value;
		}
	}

}
