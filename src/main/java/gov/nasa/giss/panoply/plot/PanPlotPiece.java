/*
 * Base of a plot piece; the constructor registers the piece with its meta, so change notices reach
 * every piece from the moment it is made, and a null meta throws.
 */
package gov.nasa.giss.panoply.plot;

import gov.nasa.giss.graphics.plot.PlotPiece;

/**
 * A piece of a plot that reads its settings and data from the plot's PanPlotMeta, which tells it
 * when a setting changes.
 */
public abstract class PanPlotPiece extends PlotPiece {

  protected PanPlotMeta pmeta_;

  public PanPlotPiece(PanPlotMeta pmeta) {
    pmeta_ = pmeta;
    pmeta_.addPiece(this);
  }

  /**
   * Called by the meta when the named setting has changed ("all" for every one); the default does
   * nothing.
   */
  protected void parameterChangedSelf(String pname) {
  }
}
