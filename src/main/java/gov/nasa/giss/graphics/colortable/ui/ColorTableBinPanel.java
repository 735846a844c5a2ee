package gov.nasa.giss.graphics.colortable.ui;

import gov.nasa.giss.graphics.GraphicUtilities;
import gov.nasa.giss.graphics.colortable.AbstractColorTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.MouseInputAdapter;

/**
 * Custom component to display a ColorTable. 
 * 
 * The width of ColorTablePanel is at least PANEL_WIDTH, it dynamically sizes itself to 
 * accomodate as many bins as needed, and it will set parameters such as bins per row, 
 * cell size, gap between cells, to achieve nice looking layout.
 */
public class ColorTableBinPanel extends JComponent {


  private static final String NO_OUTLIERS = "No special outlier colors";
  private static final String LT_MIN = "min.<";
  private static final String GT_MAX = ">max.";
  /**
   * Read from the look-and-feel once, when the class loads, so a later look-and-feel change does
   * not alter it.
   */
  private static final Color  FOCUS_COLOR = 
          UIManager.getColor("Table.focusCellForeground");
  private static final Border SIMPLE_OUTLINE_BORDER = 
          new CompoundBorder(
                BorderFactory.createEmptyBorder(1, 1, 1, 1),
                new CompoundBorder(
                      BorderFactory.createLineBorder(Color.GRAY, 1),
                      BorderFactory.createEmptyBorder(2, 2, 2, 2)
                )
          );

  
  
  /**
   * The outer part is a 1 px line where SIMPLE_OUTLINE_BORDER has 1 px of empty space, so both
   * borders have 4 px insets. Swapping them on focus changes neither the insets nor the bin
   * layout.
   */
  private static final Border HILITE_OUTLINE_BORDER = 
          new CompoundBorder(
                BorderFactory.createLineBorder(FOCUS_COLOR, 1), 
                new CompoundBorder(
                      BorderFactory.createLineBorder(Color.GRAY, 1),
                      BorderFactory.createEmptyBorder(2, 2, 2, 2)
                )
          );


  private static final Font    DEFAULT_FONT = new Font("Lucida Sans", Font.PLAIN, 8);
  private static final int     PANEL_WIDTH  = 450;  // width in pixels of panel (floats up to allow rows of some size)

  // layout policy params
  private int binInside_  = 20;    // height,width of spot inside border
  private int binSize_    = binInside_ + 2;
  private int binGap_     = 4;   // px gap between bins (cells)
  private int cellSize_   = binSize_ + binGap_;
  private int binsPerRow_ = 16;

  // component memory
  private AbstractColorTable colortable_;
  private int colorCount_;
  private Point[] binLoci_;
  private boolean binIdsVisible_ = false;
  
  
  /** Constructor. */
  public ColorTableBinPanel(AbstractColorTable ct) {
    setFont(DEFAULT_FONT);
    this.colortable_ = ct;
    setOpaque(false);

    // create mouse listener and initial state
    setBorder(SIMPLE_OUTLINE_BORDER);
    // Must run after setBorder, because measure() reads getInsets() to place bins and size the
    // panel.
    measure();
    MouseInputAdapter mouseAdapter = new BinMouseHandler();
    addMouseListener(mouseAdapter);
    addFocusListener(new FocusListener() {
      @Override
      public void focusLost(FocusEvent e) {
        setBorder(SIMPLE_OUTLINE_BORDER);
      }

      @Override
      public void focusGained(FocusEvent e) {
        setBorder(HILITE_OUTLINE_BORDER);
      }
    });

    // hotkeys
    attachAction(new ToggleLabelsAction(), "SPACE");
    
  }


  // Attach a named Action to a named keystroke
  private void attachAction(AbstractAction action, String keyStroke) {
    // WHEN_IN_FOCUSED_WINDOW lets the space key toggle labels whenever the window has focus, even
    // when this panel does not.
    InputMap im = getInputMap(WHEN_IN_FOCUSED_WINDOW);
    ActionMap am = getActionMap();
    // The action's NAME is the key that links the input map entry to the action map entry.
    im.put(KeyStroke.getKeyStroke(keyStroke), action.getValue(Action.NAME));
    am.put(action.getValue(Action.NAME), action);
  }

  @Override
  public boolean isFocusable() {
    return true;
  }




  /**
   * Compute positions of bins.
   * Sets preferred, min, max size of panel.
   * Decides #bins/row, size of inner cell, gap between cells.
   * This doesn't paint, just sets up a bunch of 
   * member fields, including binLoci_
   */ 
  private void measure() {

    // some shorthand
    colorCount_ = colortable_.getColorCount();
    // Two extra slots at indices colorCount_ and colorCount_ + 1 hold the min and max outlier
    // bins.
    binLoci_ = colortable_.hasOutlierColors() ? new Point[colorCount_ + 2]: new Point[colorCount_];
    // Example: 256 colors give sqrt 16, which is kept between 16 and 24. binInside_ = min(22,
    // 450/16 - 4 - 2) = 22, and cellSize_ is 28.
    binsPerRow_ = (int) Math.sqrt(colorCount_);
    if (binsPerRow_ % 2 > 0) binsPerRow_--;
    binsPerRow_ = Math.max(16, binsPerRow_); // bins/row always even
    binsPerRow_ = Math.min(24, binsPerRow_); // bins/row always even
    binGap_ = 4;
    binInside_  = Math.min(22, PANEL_WIDTH / binsPerRow_ - binGap_ - 2);    
    binInside_ = Math.max(12, binInside_); // floor
    // Refits the row to as many cells as fit in PANEL_WIDTH. Example: 1024 colors clamp to 24,
    // binInside_ becomes 12, cells are 18 px, and 450/18 gives 25 per row.
    binsPerRow_ = PANEL_WIDTH / (binInside_ + 2 + binGap_);
    binsPerRow_ = Math.max(16, binsPerRow_);
    binSize_    = binInside_ + 2;
    cellSize_   = binSize_ + binGap_;
    // Ceiling division. Zero colors give zero rows, and binsPerRow_ is at least 16, so this never
    // divides by zero.
    int numRows = colorCount_ / binsPerRow_ + (colorCount_ % binsPerRow_ > 0 ? 1:0);

    // panel width is at least PANEL_WIDTH.  Height will vary based on #rows
    Insets ins = getInsets();
    int w = Math.max(PANEL_WIDTH, binsPerRow_ * cellSize_);  // safety check
    int h = colortable_.hasOutlierColors() ?
            (numRows + 1) * cellSize_ + 2 * binGap_ :  // gap, the bin itself, a secondary gap, then the outlier bins
            numRows * cellSize_ + 2 * binGap_ + getFont().getSize();  // gap, the bin itself, a secondary gap, then the "No outlier colors" msg
    w += ins.left + ins.right;
    h += ins.top + ins.bottom;
    // Centers a grid narrower than PANEL_WIDTH. Example: 16 cells of 28 px take 448 px, leaving 1
    // px on each side.
    int extrax = Math.max(0, PANEL_WIDTH - binsPerRow_ * cellSize_) / 2;  // flush center of somewhat skinny tables

    // (re)set width and height
    Dimension size = new Dimension(w, h);
    setPreferredSize(size);
    setMinimumSize(size);
    setMaximumSize(size);

    // (re)set the bin loci   
    int bin = 0;
    for (int row = 0 ; row < numRows; row++) {
      for (int col = 0; col < binsPerRow_; col++) {
        bin = row * binsPerRow_ + col;
        if (bin >= colorCount_) break;
        int x = ins.left + extrax + col * cellSize_ + binGap_ / 2;
        int y = ins.top + row * cellSize_ + binGap_ / 2;
        
        // in last row, center the last, partial rows.
        if (row == numRows - 1 && colorCount_ % binsPerRow_ != 0)
          x += cellSize_ * (binsPerRow_ - (colorCount_ % binsPerRow_)) / 2;
        
        
        // The +1 leaves room for the 1 px dark frame that drawBin paints at p - 1.
        binLoci_[bin] = new Point(x + 1, y + 1);
      }
      // The inner break only leaves the column loop, so this stops the row loop once every bin is
      // placed.
      if (bin >= colorCount_) break;
    }

    // outlier bin loci
    if (colortable_.hasOutlierColors()) {
      int yTop = ins.top + numRows * cellSize_ + 2 * binGap_;
      // The outlier bins sit 12 px either side of the panel center, leaving the outer sides free
      // for the LT_MIN and GT_MAX labels.
      binLoci_[colorCount_] = new Point(w / 2 - 12 + 1 - binSize_, yTop);   // min of range
      binLoci_[colorCount_ + 1] = new Point(w / 2 + 12 + 1, yTop);          // max of range
    }
  }
  

  public AbstractColorTable getColorTable() {
    return colortable_;
  }

  /**
   * Sets the colortable to view, resizes window
   * @param cb         new ColorTable to view
   */

  public void setColorTable(AbstractColorTable cb) {
    colortable_ = cb;
    measure();
    invalidate();  
    if (getTopLevelAncestor() instanceof Window) 
      ((Window) getTopLevelAncestor()).pack();
    repaint();
  }

  /**
   * Paint it.
   */
  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2d = GraphicUtilities.createAntialiasedGfx(g);
    Insets ins = getInsets();
    g2d.setFont(getFont());
    FontMetrics fm = g2d.getFontMetrics();

    // core color areas
    for (int i = 0; i < colorCount_; i++) {
      Color c = colortable_.getColorAt(i);
      drawBin(g2d, i, c);

      // center text over the each bin, if requested.
      if (binIdsVisible_) {
        // Sums the channels and halves them, giving a range of 0 to 382. Example: pure blue gives
        // 127, below 142, so the label is white.
        int lum = (c.getRed() + c.getGreen() + c.getBlue()) / 2;  // use black or white, depend on luminance
        if (lum < 142) g2d.setColor(Color.WHITE);
        else g2d.setColor(Color.BLACK);
        String s = Integer.toString(i + 1);
        GraphicUtilities.drawString(g2d, s,
                binLoci_[i].x + (binInside_ - fm.stringWidth(s)) / 2,
                binLoci_[i].y + getFont().getSize() + 2);
      }
    }

    g2d.setColor(Color.BLACK);

    // paint outlier colors, if present
    if (colortable_.hasOutlierColors()) {
 
      // draw min and max outlier text, centered on corresponding bins
      int tTop = binLoci_[colorCount_].y + (binInside_ + fm.getAscent()) / 2;
      GraphicUtilities.drawString(g2d, LT_MIN,
              binLoci_[colorCount_].x - 5 - fm.stringWidth(LT_MIN),
              tTop);
      GraphicUtilities.drawString(g2d, GT_MAX, 
              binLoci_[colorCount_ + 1].x + binInside_ + 5,
              tTop);
      
      // draw the bins
      drawBin(g2d, colorCount_, colortable_.getMinOutlierColor());
      drawBin(g2d, colorCount_ + 1, colortable_.getMaxOutlierColor());

    } else {
      
      // in complete lack of outlier colors, provide a label, below the last row of bins if any
      int yTop = (colorCount_ > 0 ? binLoci_[colorCount_ - 1].y + cellSize_ : ins.top + binGap_ / 2 + 1)
              + fm.getAscent();
      GraphicUtilities.drawString(g2d, NO_OUTLIERS,
              (getWidth() - fm.stringWidth(NO_OUTLIERS)) / 2,
              yTop);
    }
    
    // cleanup
    g2d.dispose();
  }


  // draw the a bin inside a border 
  private void drawBin(Graphics2D g2d, int bin, Color c) {
    // Indices outside binLoci_ are silently ignored.
    if (bin < 0 || bin >= binLoci_.length) return;  // defend from animation glitches
    Point p = binLoci_[bin];
    g2d.setColor(Color.DARK_GRAY);
    g2d.fillRect(p.x - 1, p.y - 1, binInside_ + 2, binInside_ + 2);   // draw a border around each color bin
    
    // paint the color inside the border
    g2d.setColor(c);
    g2d.fillRect(p.x, p.y, binInside_, binInside_);
  }


  // draw an appropriate highlight around bin
  private void highlightBin(Graphics2D g2d, int bin) {

    // defend from animation glitches
    if (bin < 0 || bin >= binLoci_.length) return;  

    // choose an appropriate color depending on whether table is in window focus
    Window parent = SwingUtilities.getWindowAncestor(this);
    if (parent != null && parent.isFocused())
       g2d.setColor(FOCUS_COLOR);
    else
       g2d.setColor(Color.LIGHT_GRAY);
    
    // two highlights close to color bin
    g2d.drawRect(binLoci_[bin].x - 2, 
              binLoci_[bin].y - 2 + 1, 
              binInside_ + 3, binInside_+3);
    g2d.drawRect(binLoci_[bin].x - 3, 
              binLoci_[bin].y - 3 + 1, 
              binInside_ + 5, binInside_+5);
  }

  // Given a location in panel coordinates, determines the bin# of the color user has clicked,
  // or -1 if no bin.
  private int xyToBin(Point xy) {
    for (int i = 0; i < binLoci_.length; i++)
      if (xy.x >= binLoci_[i].x - 1 && xy.x <= binLoci_[i].x + binInside_ + 1 && 
                xy.y >= binLoci_[i].y - 1 && xy.y <= binLoci_[i].y + binInside_ + 1)
         return i;
    return -1;
  }
  
  
  
  private class BinMouseHandler extends MouseInputAdapter {

    BinMouseHandler() {
    }

    /** Grab focus and redraw. */
    @Override
    public void mousePressed(MouseEvent e) {
      // Taking focus fires focusGained, which swaps in the highlight border.
      grabFocus();
      repaint();
    }

    /** Redraw. */
    @Override
    public void mouseReleased(MouseEvent e) {
      repaint();
    }

    /** Redraw. */
    @Override
    public void mouseDragged(MouseEvent e) {
      repaint();
    }

    /** Grab focus and redraw. */
    @Override
    public void mouseClicked(MouseEvent e) {
      grabFocus();
      repaint();
    }
  }



  // == INNER CLASSES for things needing to be in memory accessible to event methods ==

  /**
   * When user hits spacebar, we toggle bin text labels.
   */
  class ToggleLabelsAction extends AbstractAction {

    ToggleLabelsAction() {
      super("toggle bin labels");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Only the flag changes here; labels appear or disappear on the next paint.
      binIdsVisible_ = !binIdsVisible_;
      repaint();
    }
  }
  
  
}
