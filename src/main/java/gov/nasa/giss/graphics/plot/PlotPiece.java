/*
 * Tree of drawable plot elements. Each piece keeps its location relative to its parent, its size,
 * margins, font and background, and its list of children. paint and print share one private
 * routine: it fills the background, calls the subclass's paintPiece, then paints each child in a
 * translated copy of the graphics context. Children are painted in the order added, so later ones
 * draw over earlier ones. repaint climbs the parent chain to the PlotHolder.
 */
package gov.nasa.giss.graphics.plot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * A lightweight drawable element of a plot, not a Swing component. Its parent is another piece
 * or a PlotHolder; a piece draws its children after itself, each at its location.
 */
public abstract class PlotPiece {
  /**
   * Typed Object because the top of a tree is a PlotHolder, not a PlotPiece.
   */
  private Object parent_;
  private final List<PlotPiece> children_ = new ArrayList<>();
  /**
   * Offset of this piece's top left corner within its parent. getLocation and getSize return
   * copies, so changing those copies does not move or resize the piece.
   */
  private final Point location_ = new Point();
  private final Dimension size_ = new Dimension();
  private final PlotPieceMargins margins_ = new PlotPieceMargins();
  private Font font_ = new Font("SansSerif", Font.PLAIN, 12);
  private Color background_ = Color.WHITE;
  private boolean opaque_ = true;

  /** Returns the parent, a PlotPiece, a PlotHolder or null. */
  public Object getParent() { return parent_; }

  /** Sets the parent; only PlotHolder and add() call this. */
  public void setParent(Object parent) { parent_ = parent; }

  /** Adds a child piece, drawn after this one at its own location. */
  public void add(PlotPiece child) {
    children_.add(child);
    child.setParent(this);
  }

  /** Removes a child and clears its parent; false if it is not a child of this piece. */
  public boolean detach(PlotPiece child) {
    // Matches by equals through List.remove, and removes only the first occurrence.
    if (!children_.remove(child)) return false;
    child.setParent(null);
    return true;
  }

  public void setLocation(int x, int y) { location_.setLocation(x, y); }
  public Point getLocation() { return new Point(location_); }

  public void setSize(int w, int h) { size_.setSize(w, h); }
  public Dimension getSize() { return new Dimension(size_); }
  public int getWidth() { return size_.width; }
  public int getHeight() { return size_.height; }

  public PlotPieceMargins getMargins() { return margins_; }
  /**
   * Copies the four values, so later changes to m do not affect this piece.
   */
  public void setMargins(PlotPieceMargins m) { margins_.setMargins(m.left, m.top, m.right, m.bottom); }

  public Font getFont() { return font_; }
  public void setFont(Font f) { font_ = f; }
  /**
   * Always black; there is no setter.
   */
  public Color getForeground() { return Color.BLACK; }
  public void setBackground(Color c) { background_ = c; }
  public void setOpaque(boolean opaque) { opaque_ = opaque; }

  /** Asks the PlotHolder that holds this piece, directly or through its parents, to repaint. */
  public void repaint() {
    Object p = parent_;
    while (p instanceof PlotPiece) p = ((PlotPiece) p).parent_;
    // A piece whose chain ends at null, or at anything other than a PlotHolder, is not repainted.
    if (p instanceof PlotHolder) ((PlotHolder) p).repaint();
  }

  /** Paints the piece and its children with its top left corner at the origin of g2d. */
  public void paint(Graphics2D g2d) { paint(g2d, false); }

  /** Like paint, for printing. */
  public void print(Graphics2D g2d) { paint(g2d, true); }

  private void paint(Graphics2D g2d, boolean printing) {
    // The background covers the whole size before the piece draws. A transparent piece, or a null
    // background, leaves what is beneath.
    if (opaque_ && background_ != null) {
      g2d.setColor(background_);
      g2d.fillRect(0, 0, size_.width, size_.height);
    }
    paintPiece(g2d, printing);
    for (PlotPiece child : children_) {
      // Each child gets its own copy, so its translation and any colour or font changes do not
      // reach its siblings or the parent; the copy is disposed right after.
      Graphics2D g = (Graphics2D) g2d.create();
      g.translate(child.location_.x, child.location_.y);
      child.paint(g, printing);
      g.dispose();
    }
  }

  /** Draws the piece itself, in its own coordinates. */
  protected abstract void paintPiece(Graphics2D g2d, boolean printing);
}
