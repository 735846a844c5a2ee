/*
 * Tests the tree table: node paths and ancestry, rows that follow expansion, and the indented tree
 * column. It also tests the events TreeTablePanel sends on selection, double-click, Enter, Delete
 * and removal. A fresh three-level tree of Node objects is built for each test, and every
 * TreeTableListener call is logged as "what id name" in events_. Keys are triggered through the
 * table's input and action maps rather than real key events.
 */
package gov.nasa.giss.ui.treetable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.ui.event.TreeTableEvent;
import gov.nasa.giss.ui.event.TreeTableListener;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TreeTablePanelTest {

  /**
   * Tree node that adds its children in the constructor. The folder flag decides
   * getAllowsChildren.
   */
  static class Node extends TreeTableNode {
    private final String name_;
    private final boolean folder_;

    Node(String name, boolean folder, Node... children) {
      name_ = name;
      folder_ = folder;
      for (Node c : children)
        add(c);
    }

    public String getName() { return name_; }
    public Object getObject() { return name_; }
    public boolean getAllowsChildren() { return folder_; }
  }

  /**
   * Two-column model: column 0 shows "folder" or "item" by whether the node is a leaf, and column
   * 1 holds the tree and the node's name.
   */
  static class Model extends TreeTableModel {
    Model(TreeTableNode root) { super(root); }
    public int getColumnCount() { return 2; }
    public String getColumnName(int c) { return c == 0 ? "Kind" : "Name"; }
    // the tree is in the second column
    public Class getColumnClass(int c) { return c == 0 ? String.class : TreeTableModel.class; }
    public int getColumnAlignment(int c) { return SwingConstants.LEFT; }
    public Object getValueAt(TreeTableNode n, int c) { return c == 0 ? (n.isLeaf() ? "item" : "folder") : n.getName(); }
    public void setValueAt(Object v, TreeTableNode n, int c) {}
  }

  /**
   * JUnit makes a new test instance for each test method, so this log and the tree start fresh
   * each time.
   */
  private final List<String> events_ = new ArrayList<String>();

  private final Node a1_ = new Node("a1", false);
  private final Node a_ = new Node("a", true, a1_, new Node("a2", false));
  private final Node b_ = new Node("b", false);
  /**
   * Tree: root holds a and b, a holds a1 and a2, and only the root and a are folders.
   */
  private final Node root_ = new Node("root", true, a_, b_);

  private TreeTablePanel panel() {
    TreeTablePanel panel = new TreeTablePanel(new Model(root_));
    panel.addTreeTableListener(new TreeTableListener() {
      private void note(String what, TreeTableEvent e) {
        // A null node is logged as "-", as when a selection is cleared.
        events_.add(what + " " + e.getID() + " " + (e.getNode() == null ? "-" : e.getNode().getName()));
      }
      public void itemAdded(TreeTableEvent e) { note("added", e); }
      public void itemRemoved(TreeTableEvent e) { note("removed", e); }
      public void removalRequested(TreeTableEvent e) { note("remove?", e); }
      public void selectionMade(TreeTableEvent e) { note("selected", e); }
    });
    return panel;
  }

  /**
   * Finds the action bound to the key stroke for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT and calls it
   * directly, so the table needs no focus.
   */
  private static void press(TreeTable tt, String key) {
    Object name = tt.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(key));
    tt.getActionMap().get(name).actionPerformed(new ActionEvent(tt, ActionEvent.ACTION_PERFORMED, null));
  }

  @Test
  public void nodePathsAndAncestry() {
    assertArrayEquals(new TreeTableNode[] { root_, a_, a1_ }, a1_.getPath());
    assertSame(root_, a1_.getRoot());
    assertTrue(a1_.isNodeAncestor(a_));
    // A node counts as its own ancestor.
    assertTrue(a1_.isNodeAncestor(a1_));
    assertFalse(a_.isNodeAncestor(a1_));
    assertEquals(-1, a_.getIndexOfChild(b_));
    // Removing a1 from a clears its parent and leaves a with only a2.
    a_.remove(0);
    assertNull(a1_.getParent());
    assertEquals(1, a_.getChildCount());
  }

  @Test
  public void rowsFollowExpansionAndTheTreeColumnIsIndented() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      TreeTable tt = panel().getTreeTable();
      // The root is not shown as a row, so the collapsed table has a and b as its two rows.
      assertEquals(2, tt.getRowCount());
      assertEquals(-1, tt.getRowForNode(a1_));
      assertEquals("folder", tt.getValueAt(0, 0));

      tt.makeNodeVisible(a1_);
      // Showing a1 expands a, giving the rows a, a1, a2 and b, so b is at row 3.
      assertEquals(4, tt.getRowCount());
      assertEquals(1, tt.getRowForNode(a1_));
      assertSame(b_, tt.getNodeForRow(3));

      TreeTableCellRenderer r = (TreeTableCellRenderer) tt.getCellRenderer(1, 1)
          .getTableCellRendererComponent(tt, a1_, false, false, 1, 1);
      assertEquals("a1", r.getText());
      // The icon of a child sits 16 pixels further right than its parent's.
      assertEquals(16, r.getIconX(tt, a1_, null) - r.getIconX(tt, a_, null));
    });
  }

  @Test
  public void doubleClickAndEnterAskToOpenTheNode() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      TreeTablePanel panel = panel();
      TreeTable tt = panel.getTreeTable();
      tt.setSelectedNode(b_);
      java.awt.Rectangle r = tt.getCellRect(1, 0, true);
      tt.dispatchEvent(new MouseEvent(tt, MouseEvent.MOUSE_CLICKED, 0, 0,
          r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
      press(tt, "ENTER");
    });
    // Selecting b sends id 101. The double-click and Enter each send id 102 with the same node.
    assertEquals(List.of("selected 101 b", "selected 102 b", "selected 102 b"), events_);
  }

  @Test
  public void aDragKeepsThePressedRowSelected() throws Exception {
    TreeTable tt = panel().getTreeTable();
    // Selection is made on the event thread before the drag event is posted.
    SwingUtilities.invokeAndWait(() -> tt.setSelectedNode(a_));
    java.awt.Rectangle r = tt.getCellRect(1, 1, true);
    // The drag is posted to the system event queue from the test thread, so it runs later on the
    // event thread.
    java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(tt,
        MouseEvent.MOUSE_DRAGGED, 0, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 0, false));
    // invokeAndWait runs after the posted drag has been handled, so the check sees its effect.
    SwingUtilities.invokeAndWait(() -> assertSame(a_, tt.getSelectedNode()));
  }

  @Test
  public void deleteAsksForRemovalAndARemovedNodeLeavesTheTable() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      TreeTablePanel panel = panel();
      TreeTable tt = panel.getTreeTable();
      tt.setSelectedNode(b_);
      // Delete and Backspace each send one removal request (id 105) and remove nothing themselves.
      press(tt, "DELETE");
      press(tt, "BACK_SPACE");

      // Removal is done by hand: the node is detached from its parent, the model is told, and then
      // the panel fires its event.
      int index = root_.getIndexOfChild(b_);
      root_.remove(index);
      panel.getModel().nodeRemoved(root_, index, b_);
      panel.fireItemRemoved(b_);
      assertEquals(-1, tt.getRowForNode(b_));
      assertNull(tt.getSelectedNode());
      assertEquals(1, tt.getRowCount());
    });
    // The table clears its selection (101 with no node) before the removed event (104) is sent.
    assertEquals(List.of("selected 101 b", "remove? 105 b", "remove? 105 b",
        "selected 101 -", "removed 104 b"), events_);
  }
}
