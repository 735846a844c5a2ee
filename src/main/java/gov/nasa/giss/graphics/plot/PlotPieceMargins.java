/*
 * Stores four public, mutable int margins, and every constructor fills them through setMargins.
 */
package gov.nasa.giss.graphics.plot;

/**
 * Holds l,t,r,b margins.
 */
public class PlotPieceMargins {
  public int left;
  public int top;
  public int right;
  public int bottom;

  public PlotPieceMargins() { this(0, 0, 0, 0); }
  public PlotPieceMargins(int margin) { this(margin, margin, margin, margin); }
  /**
   * The vertical value comes first, so (3, 5) gives left 5, top 3, right 5, bottom 3.
   */
  public PlotPieceMargins(int vmargin, int hmargin) { this(hmargin, vmargin, hmargin, vmargin); }
  public PlotPieceMargins(int left, int top, int right, int bottom) {
    setMargins(left, top, right, bottom);
  }

  public void setMargins(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

}
