package gov.nasa.giss.panoply.sources;

import gov.nasa.giss.data.nc.NcCatalog;
import gov.nasa.giss.data.nc.NcCatalogDataset;
import gov.nasa.giss.data.nc.NcCatalogNode;
import gov.nasa.giss.data.nc.ui.NcCatalogTreeTablePanel;
import gov.nasa.giss.panoply.bookmarks.PanHistoryList;
import gov.nasa.giss.panoply.file.PanFileUtilities;
import gov.nasa.giss.panoply.prefs.PanPreferences;
import gov.nasa.giss.ui.GuiUtilities;
import gov.nasa.giss.ui.event.TreeTableEvent;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/** Panel in Sources frame which hosts/shows catalogs via
    the NcCatalogTreeTablePanel object.
*/
public class PanCatalogsPanel extends PanSourcesSplitSubpanel
	implements HyperlinkListener {

	/**
	 * The superclass constructor has already built both the tree box and infoPane_ by this point,
	 * so the listener can be attached here.
	 */
	public PanCatalogsPanel (PanSourcesFrame parent) {
		super (parent);

		infoPane_.addHyperlinkListener (this);
	}

	/**
	 * This runs from the superclass constructor before this subclass is fully constructed, and
	 * before infoPane_ exists, so it may only set ttPanel_ and the tree panel itself.
	 */
	protected JComponent makeTreeBox () {
		PanPreferences prefs = PanPreferences.getSharedInstance();

		ttPanel_ = new NcCatalogTreeTablePanel ();
		ttPanel_.setOpaque (true);
		ttPanel_.setBorder (BorderFactory.createMatteBorder (1, 0, 0, 0, Color.GRAY));
		ttPanel_.addTreeTableListener (this);
		((NcCatalogTreeTablePanel) ttPanel_).setExpandNewNodes(prefs.getBoolean("sources:nodes.expanded"));
		return ttPanel_;
	}

	public synchronized void refreshActions () {

		// Everything is switched off first, then only what fits the selection is turned back on.
		// With no selection, or a node that is neither kind, only toggle-info and remove-all stay
		// live.
		parent_.disableActions();
		parent_.enableAction ("toggle-info", true);
		parent_.enableAction ("remove-all", getCatalogCount() > 0);

		TreeTableNode node = getSelectedNode();

		if (node != null) {

			if (node instanceof NcCatalog) {
				parent_.enableAction ("add-bookmark", true);
				parent_.enableAction ("remove-one", true);
			} else if (node instanceof NcCatalogDataset) {
				// A dataset can be opened only when it has a URI, and bookmarked only when it can
				// hold children.
				parent_.enableAction ("open-catalog-data", ((NcCatalogDataset) node).getURI() != null);
				parent_.enableAction ("add-bookmark", ((NcCatalogDataset) node).getAllowsChildren());
			}
		}

		refreshInfoBox();
	}

	/** Update info box to show info on selected object (Catalog, Dataset, etc.).
	    But don't change if already the info box is already showing that info.
	*/
	protected void refreshInfoBox () {

		// 1. What should the info pane show?
		TreeTableNode node = getSelectedNode();
		if (node == null) {
			infoPane_.setContentType("text/plain");
			infoPane_.setText("");
		} else {

			// 2. Is that (the info pane) what it really is showing?
			String oldText = infoPane_.getText();
			String newText = ((NcCatalogNode) node).getDetail();

			// Skipping an unchanged reset keeps the caret and scroll position when the same node
			// is reselected.
			if (oldText == null || !newText.equals(oldText)) {

				// Redo ONLY if not already showing new text
				String newType = ((NcCatalogNode) node).getDetailType();
				// The content type is set before the text because setContentType installs a new
				// document, which would discard text set earlier.
				infoPane_.setContentType(newType);
				infoPane_.setText(newText);
				infoPane_.setCaretPosition(0);
			}
		}
	}

	public void clear () {
		for (Object o : ((NcCatalogTreeTablePanel) ttPanel_).getCatalogs()) {
			removeNode((TreeTableNode) o);
		}
	}

	public TreeTableNode getSelectedNode () {
		return ttPanel_.getTreeTable().getSelectedNode();
	}

	/**
	 * A null URL adds nothing and returns null.
	 */
	public synchronized NcCatalogNode addCatalog (URL url)
		throws MalformedURLException, URISyntaxException {
		if (url == null) {
			return null;
		}

		// The expand preference is read again for each catalog, so a changed setting affects newly
		// added nodes without rebuilding the panel.
		PanPreferences prefs = PanPreferences.getSharedInstance();
		((NcCatalogTreeTablePanel) ttPanel_)
			.setExpandNewNodes(prefs.getBoolean("sources:nodes.expanded"));
		return ((NcCatalogTreeTablePanel) ttPanel_).addCatalog (url);
	}

	public void removeNode (TreeTableNode node) {
		if (node == null) {
			return;
		}
		// Only whole catalogs can be removed, and a null node is ignored.
		if (!(node instanceof NcCatalog)) {
			throw new IllegalArgumentException ("Can only remove a Catalog");
		}
		((NcCatalogTreeTablePanel) ttPanel_).removeCatalog((NcCatalog) node);
		refreshActions();
	}

	public synchronized int getCatalogCount() {
		return ((NcCatalogTreeTablePanel) ttPanel_).getCatalogCount();
	}

	/**
	 * TreeTableListener method. Nothing is necessary to do here.
	 */
	public void removalRequested (TreeTableEvent e) {
	}

	public void selectionMade (TreeTableEvent e) {

		// Actions are refreshed before the null check, so a cleared selection still updates them.
		refreshActions();

		NcCatalogNode node = (NcCatalogNode) e.getNode();
		if (node == null) {
			return;
		}

		int id = e.getID();

		// an open request on a dataset node opens its data
		if (id == TreeTableEvent.OPEN_REQUESTED && node instanceof NcCatalogDataset) {
			URI uri = ((NcCatalogDataset) node).getURI();
			if (uri == null) {
				return;
			}
			// The action receives a null event, so it must act on the current selection.
			parent_.getAction("open-catalog-data").actionPerformed(null);
		}
	}

	public void itemAdded (TreeTableEvent e) {
		refreshActions();
		repaint();
		Object node = e.getNode();
		// Only catalogs become bookmarks when added. The front frame's menu bar is rebuilt so its
		// menus show the new bookmark.
		if (node != null && node instanceof NcCatalog) {
			// Register as bookmark
			PanHistoryList.getSharedInstance().addBookmark((NcCatalog) node);
			GuiUtilities.refreshFrontFrameMenuBar();
		}
	}

	/**
	 * HyperLinkListener method - basic method for handling hyperlinks in
	 * the info pane. Opens http and ftp links as datasets.
	 */
	public void hyperlinkUpdate( HyperlinkEvent e ) {

		if( e.getEventType() != HyperlinkEvent.EventType.ACTIVATED )
			return;

		// Events from framed HTML documents are ignored.
		if( e instanceof HTMLFrameHyperlinkEvent )
			return;

		try {

			// getURL can be null for a link that did not resolve. The exception that follows is
			// caught below like the others.
			URL url = e.getURL();
			String s = url.toString();
			// Any scheme other than http: or ftp:, https: included, is thrown and then only
			// printed, so the click has no visible effect.
			if( !(s.startsWith("http:") || s.startsWith("ftp:")) ) {
				throw new RuntimeException("Unknown protocol in " + s);
			}

			PanFileUtilities.openDataset( url );

		} catch(Exception exc) {
			exc.printStackTrace();
		}
	}
}
