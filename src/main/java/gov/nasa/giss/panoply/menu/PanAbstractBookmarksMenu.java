package gov.nasa.giss.panoply.menu;

import gov.nasa.giss.panoply.bookmarks.PanBookmark;
import gov.nasa.giss.panoply.bookmarks.PanBookmarksFolder;
import gov.nasa.giss.panoply.ui.PanFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanAbstractBookmarksMenu extends PanMenu {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(PanAbstractBookmarksMenu.class);
	
	private static final int ABBREV_LENGTH = 60;
	
	/**
	//**  CTOR specifying reference to named properties.
	*/
	public PanAbstractBookmarksMenu(PanFrame parent, String mname) {
		super(parent, mname);
	}

	/**
	//**  CTOR specifying reference to default (unnamed) properties.
	*/
	public PanAbstractBookmarksMenu(PanFrame parent) {
		super(parent);
	}

	/**
	//**  Adds array of bookmark list entries as menu items.
	//**
	//**  @param bobs Node array.
	*/
	protected void addBookmarkNodes(PanMenu bmenu, Object[] bobs) {
		for(Object bob : bobs)
			addBookmarkNode(bmenu, bob);
	}
	
	/**
	//**  Adds one bookmark list entry to the specified menu.
	//**
	//**  @param bmenu Parent menu.
	//**  @param bob Bookmark item. This may be a PanBookmark or a PanBookmarksFolder.
	*/
	protected JMenuItem addBookmarkNode(PanMenu bmenu, Object bob) {
		
		// Folders become submenus, built recursively, and no item is returned for them.
		if(bob instanceof PanBookmarksFolder) {
			addSubmenu(bmenu, (PanBookmarksFolder) bob);
			return null;
		}

		// Anything that is not a folder is cast to PanBookmark, so any other type throws
		// ClassCastException.
		final PanBookmark b = (PanBookmark) bob;
		String prefix = "";

		switch(b.getAccessType()) {
		case LOCAL_DATASET:
			prefix = "Local Dataset: ";
			break;
		case REMOTE_DATASET:
			prefix = "Remote Dataset: ";
			break;
		case CATALOG:
			prefix = "Catalog: ";
			break;
		default:
			break;
		}

		String name = b.getName();
		String s = null;
		if(!b.isNameSet() || name == null || name.length() <= 0) {
		
			String surl = b.getAddress();
			
			switch(b.getAccessType()) {
			case CATALOG:
				// Only a trailing catalog.xml or catalog.html is stripped, so the label ends at
				// the directory slash.
				surl = surl.replaceAll("catalog\\.xml$", "");
				surl = surl.replaceAll("catalog\\.html$", "");
				break;
			default:
				break;
			}
			
			// Only labels over 60 characters are abbreviated.
			if(surl.length() > ABBREV_LENGTH)
				surl = shortenURL(surl);
			s = prefix + surl;
		} else {
			s = prefix + name;
		}

		AbstractAction a = new AbstractAction(s) {
			@Override
			public void actionPerformed(ActionEvent e) {
				b.open(pframe_);
			}
		};

		JMenuItem jmi = new JMenuItem(a);
		bmenu.add(jmi);
		
		return jmi;
	}

	/**
	//**  Shortens a url with an intervening elipse.
	*/
	private static String shortenURL(String s) {

		// A "://" at index 0 is not treated as a scheme, and the string is handled like a path.
		int ii = s.lastIndexOf("://");
		int jj = s.indexOf("/");

		String s1, s2;
		if(ii > 0) {
			s1 = s.substring(0, ii + 3);	// incl ://
			s2 = s.substring(ii + 3);

		} else {						// e.g. a local path
			if(jj == 0) {
				s1 = "/";					// include leading /
				s2 = s.substring(1);			// leading / omitted
			} else {
				s1 = "";				// no leading sep
				s2 = s;
			}
		}

		int kk = s2.indexOf("/");
		int ll = s2.lastIndexOf("/");

		// With no slash, or only one, there is no middle to elide, and the string is returned even
		// if it is over 60.
		if(kk == -1 || kk == ll)		// nothing between the first and last slash
			return s;

		String s3 = s2.substring(0, kk + 1);	// includes trailing /
		String s4 = s2.substring(kk + 1, ll);	// elipse this
		String s5 = s2.substring(ll);			// includes leading /

		int mlength = Math.max(0, ABBREV_LENGTH - s1.length() - s3.length() - s5.length());
		if(mlength <= 0)
			s4 = "\u2026";
		else if(s4.length() > mlength)
			s4 = s4.substring(0, mlength) + "\u2026";

		int mm = s5.length();
		if(mm > ABBREV_LENGTH) {
			// Trims an over-long last segment from its center. For mm=80, remove=24, so it keeps
			// 28 characters, an ellipsis, then 28 characters.
			int remove = mm - ABBREV_LENGTH + 4;
			s5 = s5.substring(0, (mm - remove) / 2) + "\u2026" + s5.substring((mm + remove) / 2);
		}

		return s1 + s3 + s4 + s5;
	}

	/**
	//**  Makes a submenu for the incoming bookmarks folder.
	//**
	//**  @param bmenu The parent menu.
	//**  @param folder The bookmarks folder (list) used to build the submenu.
	*/
	protected void addSubmenu(PanMenu bmenu, PanBookmarksFolder folder) {
		PanMenu submenu = new PanMenu(pframe_);
		submenu.setText(folder.getName());
		Object[] bobs = folder.getChildren();
		addBookmarkNodes(submenu, bobs);
		bmenu.add(submenu);
	}
	
}
