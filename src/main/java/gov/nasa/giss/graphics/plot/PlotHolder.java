package gov.nasa.giss.graphics.plot;

import gov.nasa.giss.graphics.GraphicUtilities;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * The joint between a JComponent and a PlotPiece.
 * 
 * The detach() will unhook the subordinate PlotPiece from its parent.
 */
public class PlotHolder extends JComponent {
  private PlotPiece plot_;    // hold the one plot element

  private BufferedImage bimg_;  // so we can (as needed) cache an image

  /** Constructor */
  public PlotHolder(PlotPiece plot) {
    setOpaque(false);

    // At construction no border is set yet, so the plot's location uses the insets present at this
    // point.
    attach(plot);
  }

  /** Get method */
  public PlotPiece getPlot() { return plot_; }

  /** The inner plot inside a the ui component starts inboard by insets width and height, stretches from there. */
  @Override
  public void setBorder(Border b) {
    super.setBorder(b);
    if (plot_ == null) return;
    Insets ins = getInsets();
    plot_.setLocation(ins.left, ins.top);
  }

  /** Attach the given piece to this holder, first detaching it from any previous parent. */
  public void attach(PlotPiece piece) {
    // A holder keeps a single piece, so any current piece is released first.
    if (plot_ != null)
      detach(plot_);
    if (piece == null) return;
    // The piece is removed from its previous parent, either a PlotPiece or a PlotHolder, so it
    // ends up with only one parent.
    Object oldParent = piece.getParent();
    if (oldParent != null) {
      if (oldParent instanceof PlotPiece)
        ((PlotPiece) oldParent).detach(piece);
      else if (oldParent instanceof PlotHolder)
        ((PlotHolder) oldParent).detach(piece);
    }
    plot_ = piece;
    plot_.setParent(this);

    Insets ins = getInsets();
    // Offsets the plot by the insets so it draws inside the border.
    plot_.setLocation(ins.left, ins.top);
  }

  /** Detach the piece, and set its parent back to null. */
  public boolean detach(PlotPiece piece) {
    // A piece this holder does not hold returns false and leaves the state unchanged.
    if (piece != plot_) return false;
    
    plot_.setParent(null);
    plot_ = null;
    return true;
  }

  // desired size includes room for insets.
  @Override
  public Dimension getPreferredSize() {
    Insets ins = getInsets();
    // The preferred size is the plot's size, if one is attached, plus the border insets.
    Dimension pd = (plot_ == null) ? new Dimension() : plot_.getSize();
      return new Dimension(
              ins.left + pd.width + ins.right, 
              ins.top + pd.height + ins.bottom
      );
  }


  @Override
  public void paintComponent(Graphics g) {
    // Screen painting and printing share one path; the flag selects paint or print on the piece.
    paintComponent(g, false);
  }


  /**
   * Supports printing.
   * This calls print() on the plot piece with a Graphics obj that is derived
   * from the orig. by calling create() on it.
   * 
   * @param g   the Graphics object that was passed into print()
   */
  @Override
  public void printComponent(Graphics g) {
    paintComponent(g, true);
  }

  // combines method
  private void paintComponent(Graphics g, boolean printing) {
    super.paintComponent(g);

    // A holder without a piece has nothing to draw.
    if (plot_ == null) return;
    // fail safe when piece has not yet been measured.
    Dimension d = plot_.getSize();
    // A zero size means the piece is not measured yet, so nothing is drawn.
    if (d.width == 0 || d.height == 0) return;

    Point p = plot_.getLocation();
    // Works on a copy, so the antialiasing and translation do not leak into the caller's Graphics.
    // The copy is disposed below.
    Graphics2D g2d = (Graphics2D) g.create();
    GraphicUtilities.antialias(g2d);

    // Moves the origin so the piece draws in its own coordinates.
    g2d.translate(p.x, p.y);
    if (printing)
      plot_.print(g2d);
    else
    plot_.paint(g2d);

    g2d.dispose();
  }


  // old method using a buffered image
  private void paintComponentImg(Graphics g) { 

      // fail safe when piece has not yet been measured.
    int w = getWidth();
    int h = getHeight();
    if (w == 0 || h == 0) return;
    
    if (bimg_ == null || bimg_.getWidth() != w || bimg_.getHeight() != h)
      bimg_ = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    
    Graphics2D g2d = bimg_.createGraphics();
    GraphicUtilities.antialias(g2d);
    
    this.paintComponent(g2d, false);
    g2d.dispose();
  }


}
