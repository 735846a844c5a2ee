package gov.nasa.giss.panoply.sources;

import gov.nasa.giss.panoply.prefs.PanPreferences;
import gov.nasa.giss.panoply.ui.PanGuiConstants;
import gov.nasa.giss.ui.event.TreeTableEvent;
import gov.nasa.giss.ui.event.TreeTableListener;
import gov.nasa.giss.ui.plaf.BlackSplitPaneUI;
import gov.nasa.giss.ui.treetable.TreeTableNode;
import gov.nasa.giss.ui.treetable.TreeTablePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/** Base class Subpanels which use split panels (datasets and catalogs).
*/
public abstract class PanSourcesSplitSubpanel extends JPanel
	implements PropertyChangeListener, PanSourcesSubpanel, TreeTableListener {

	protected PanSourcesFrame parent_;
	protected TreeTablePanel ttPanel_;

	private JComponent treeBox_;
	private JComponent infoBox_;
	protected JEditorPane infoPane_;
	private JSplitPane splitPane_;

	/**
	 * This is static, so every split subpanel shares one divider position, and it survives hiding
	 * the info box. Values below 1 mean none is stored yet.
	 */
	private static int dividerLocation_;
	/**
	 * This is true only while the split pane is being removed, so events fired by the removal
	 * cannot overwrite dividerLocation_.
	 */
	private static boolean ignorePCEvent_ = false;

	public PanSourcesSplitSubpanel (PanSourcesFrame parent) {

		parent_ = parent;

		setLayout (new BorderLayout ());
		setBorder (PanGuiConstants.NO_BORDER);
		setOpaque (false);

		splitPane_ = new  JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
		splitPane_.setUI (new BlackSplitPaneUI());
		// A proportional position is used until the pane has a size. remakeLayout later applies
		// the stored pixel position.
		splitPane_.setDividerLocation(0.67);
		splitPane_.setDividerSize(2);
		splitPane_.setBorder(PanGuiConstants.NO_BORDER);
		splitPane_.setResizeWeight(0.5);
		splitPane_.setOpaque (false);
		splitPane_.addPropertyChangeListener (this);

		setMinimumSize (new Dimension (540, 300));
		setPreferredSize (getMinimumSize());

		// makeTreeBox runs before makeInfoBox, so infoPane_ is still null while the tree box is
		// built.
		treeBox_ = makeTreeBox ();
		infoBox_ = makeInfoBox ();

		treeBox_.setMinimumSize (new Dimension (135, 300));
		infoBox_.setMinimumSize (new Dimension (135, 300));
	}

	protected abstract JComponent makeTreeBox ();

	private JComponent makeInfoBox () {

		infoPane_ = new JEditorPane ("text/plain", "");
		infoPane_.setFont (new Font("Monospaced", Font.PLAIN, 12));
		infoPane_.setEditable (false);
		infoPane_.setBorder(PanGuiConstants.NO_BORDER);

		JScrollPane infoSPane = new JScrollPane (infoPane_);
		infoSPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		infoSPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		infoSPane.setBorder (BorderFactory.createMatteBorder (1, 0, 0, 0, Color.GRAY));

		return infoSPane;
	}

	protected abstract void refreshInfoBox ();

	public TreeTableNode getSelectedNode () {
		return ttPanel_.getTreeTable().getSelectedNode();
	}

	public void remakeLayout () {

		PanPreferences prefs = PanPreferences.getSharedInstance();
		boolean info_visible = prefs.getBoolean("sources:info.visible");

		if (info_visible) {
			// info box desired

			// If tree is added, rid us of it
			if (isAncestorOf(treeBox_)) {
				// The tree is removed here only when it is a direct child, not when it sits inside
				// the split pane.
				if (treeBox_.getParent() == this) {
					remove(treeBox_);
				}
			}

			// If split pane not therein, add it (and put components in it)
			if (!isAncestorOf(splitPane_)) {
				splitPane_.setLeftComponent(treeBox_);
				splitPane_.setRightComponent(infoBox_);

				// A stored location within 20 px of the right edge is not applied. At width 600,
				// 590 is skipped and 579 is used.
				if (dividerLocation_ < 1) {
					splitPane_.setDividerLocation(.67);
				} else if (dividerLocation_ < getWidth() - 20) {
					splitPane_.setDividerLocation(dividerLocation_);
				}

				add(splitPane_, BorderLayout.CENTER);
				// The position actually in effect is recorded, so the check below does not move
				// the divider again.
				dividerLocation_ = splitPane_.getDividerLocation();
			}

			// If divider is not where I want it, move it now
			if (splitPane_.getDividerLocation() != dividerLocation_) {
				splitPane_.setDividerLocation(dividerLocation_);
			}

		} else {
			// info box not desired

			// If split pane present, rid us of it (incl. components in it)
			if (isAncestorOf(splitPane_)) {
				// The divider position is saved before removal so reshowing the info box restores
				// it.
				dividerLocation_ = splitPane_.getDividerLocation();
				ignorePCEvent_ = true;
				remove(splitPane_);
				ignorePCEvent_ = false;
			}
			if (treeBox_.getParent() == splitPane_) {
				splitPane_.remove(treeBox_);
			}

			// Put tree outside of split pane component, separately
			add(treeBox_, BorderLayout.CENTER);
		}

		// Components were added or removed, so the layout must be redone.
		validate();
	}

	/** Being used to see if divider position changes and, if so,
	    to store new loction in dividerLocation_.
	*/
	public void propertyChange (PropertyChangeEvent e) {

		if (ignorePCEvent_) {
		    // we are ignoring this so it won't mess up dividerLocation_ when we aren't showing

		    return;
		}

		String pname = e.getPropertyName();
		if (!pname.equals(JSplitPane.DIVIDER_LOCATION_PROPERTY) ) {
			return;
		}

		// Property changed may no longer apply
		if (isAncestorOf(splitPane_) && pname.equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {

			int newLocation = splitPane_.getDividerLocation();
			int panelWidth  = splitPane_.getWidth();
			// Positions at either edge are not kept. At width 600, only 1 to 599 are stored.
			if (newLocation > 0 && newLocation < panelWidth) { // impossible: location = 0 or = panelWidth
				dividerLocation_ = newLocation;
			}
		}
	}

	/**
	 * TreeTableListener method.
	 */
	public void itemRemoved (TreeTableEvent e) {
		refreshActions();
		repaint();
	}

}
