/*
 * Holds one plot's data, its plot and a map of named settings, and relays change notices. Each
 * PanPlotPiece registers itself from its constructor, and parameterChanged calls the pieces in the
 * order they registered. flush drops everything, after which getData and getPlot return null.
 */
package gov.nasa.giss.panoply.plot;

import gov.nasa.giss.panoply.data.PanAbstractData;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one plot holds: its data, the plot itself and its settings (such as "font.master" and
 * "color.background"). It tells every piece of the plot when something changed.
 */
public class PanPlotMeta {

  private PanAbstractData data_;
  private PanAbstractPlot plot_;
  /**
   * getColor casts on read, so a key holding something other than a Color throws
   * ClassCastException there.
   */
  private final Map<String, Object> values_ = new HashMap<>();
  private final List<PanPlotPiece> pieces_ = new ArrayList<>();

  public PanPlotMeta(PanAbstractData data) {
    data_ = data;
    values_.put("font.master", "SansSerif");
    values_.put("color.background", Color.WHITE);
  }

  public PanAbstractData getData() { return data_; }

  public PanAbstractPlot getPlot() { return plot_; }

  public void setPlot(PanAbstractPlot plot) { plot_ = plot; }

  public String getString(String key) {
    Object o = values_.get(key);
    return (o == null) ? null : o.toString();
  }

  public Color getColor(String key) {
    return (Color) values_.get(key);
  }

  /** Tells every piece that the named setting, or "data" for the data, has changed. */
  public void parameterChanged(String pname) {
    for (PanPlotPiece piece : pieces_)
      piece.parameterChangedSelf(pname);
  }

  void addPiece(PanPlotPiece piece) {
    pieces_.add(piece);
  }

  /** Lets go of the data, the plot and its pieces. */
  public void flush() {
    // After this, parameterChanged reaches no piece.
    pieces_.clear();
    data_ = null;
    plot_ = null;
  }
}
