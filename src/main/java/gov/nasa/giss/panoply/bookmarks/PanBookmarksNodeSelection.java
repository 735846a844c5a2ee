/*
 * Wraps a bookmarks node for drag and drop within one JVM, so the drop target receives the very
 * node object. Exactly one flavor is offered, and any other is refused.
 */
package gov.nasa.giss.panoply.bookmarks;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * A bookmarks node being dragged within the program: the transfer data is the node itself.
 */
public class PanBookmarksNodeSelection implements Transferable {

  /**
   * A JVM-local flavor whose representation class is PanBookmarksNode. The node's class loader is
   * passed so that the class named in the MIME type can be resolved.
   */
  public static final DataFlavor FLAVOR;

  static {
    try {
      FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class="
          + PanBookmarksNode.class.getName(), "Bookmarks node", PanBookmarksNode.class.getClassLoader());
    } catch (ClassNotFoundException exc) {
      // If the flavor cannot be built, the class fails to initialize.
      throw new ExceptionInInitializerError(exc);
    }
  }

  private final PanBookmarksNode node_;

  public PanBookmarksNodeSelection(PanBookmarksNode node) {
    node_ = node;
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[] { FLAVOR };
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return FLAVOR.equals(flavor);
  }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (!isDataFlavorSupported(flavor))
      throw new UnsupportedFlavorException(flavor);
    return node_;
  }
}
