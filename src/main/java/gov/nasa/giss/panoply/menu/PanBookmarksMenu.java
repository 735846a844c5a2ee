package gov.nasa.giss.panoply.menu;

import gov.nasa.giss.panoply.action.PanAddBookmarkFolderAction;
import gov.nasa.giss.panoply.action.PanShowBookmarksPanelAction;
import gov.nasa.giss.panoply.bookmarks.PanBookmarksList;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.ui.PanFrame;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

/**
//**  A dataset or data bookmarks menu.
*/
public class PanBookmarksMenu extends PanAbstractBookmarksMenu {
	
	private int coreItemsCount_;

	/**
	//**  CTOR specifying parent frame, using the "bookmarks-menu" property key.
	//**
	//**  @param parent Reference to the frame this menu belongs to.
	*/
	public PanBookmarksMenu(PanFrame parent) {
		super(parent, "bookmarks-menu");

		AbstractAction a = PanShowBookmarksPanelAction.getSharedInstance();
		add(makeItemFromProperties("show-all-bookmarks", a)).setEnabled(true);
		
		// Always disabled in this menu.
		add(makeItemFromProperties("add-bookmark", null)).setEnabled(false);
		
		AbstractAction a1 = (parent instanceof PanSourcesFrame) ?
			new PanAddBookmarkFolderAction() : null;

		JMenuItem jmi = makeItemFromProperties("add-bookmark-folder", a1);
		// Adding a folder is enabled only when the menu belongs to a PanSourcesFrame.
		add(jmi).setEnabled(a1 != null);
		
		// The fixed items are counted so that refresh() removes only what it added after them.
		coreItemsCount_ = getItemCount();
	}

	@Override
	public void refresh() {
	
//** clear any existing links (all listed files)
	
		int msize = getItemCount();
		// Removing at the same index repeatedly works because later items shift down. The count is
		// taken before the loop.
		for(int i = coreItemsCount_; i < msize; ++i)
			remove(coreItemsCount_);

//** add links

		final PanBookmarksList datasetBookmarks = PanBookmarksList.getSharedInstance();
		Object[] bobs = datasetBookmarks.getChildren();
		// The separator is added only when there are bookmarks. It is removed with them on the
		// next refresh.
		if(bobs.length > 0) {
			addSeparator();
			addBookmarkNodes(this, bobs);
		}

		super.refresh();
	}

}
