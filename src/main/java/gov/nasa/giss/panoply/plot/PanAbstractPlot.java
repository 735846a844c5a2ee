/*
 * Lays out a fixed-width plot with a title, a subtitle, a data area and a colour bar, and turns
 * the data's grid into a coloured image. The image is built lazily. A data parameter change clears
 * grid_, and the next paint or value lookup regrids, recomputes the range, recolours every pixel,
 * and rewrites the min/max labels and the subtitle of current indices. Subclasses draw the image
 * in paintData and map points through gridValueAt. pmeta must already hold the data, because the
 * constructor reads the variable's names and units from it.
 */
package gov.nasa.giss.panoply.plot;

import gov.nasa.giss.data.nc.NcDimension;
import gov.nasa.giss.graphics.colortable.AbstractColorTable;
import gov.nasa.giss.graphics.colortable.SimpleColorTable;
import gov.nasa.giss.graphics.plot.PlotPieceMargins;
import gov.nasa.giss.panoply.data.PanAbstractData;
import gov.nasa.giss.text.PrintfFormat;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * A plot: a title, the gridded data coloured through a colour table in the data area, and a
 * colour bar labelled with the data range and units. Subclasses draw the data area and tell what
 * lies under a point of it.
 */
public abstract class PanAbstractPlot extends PanPlotPiece {

  /**
   * Total width in pixels. The height follows from the data area.
   */
  public static final int WIDTH = 700;
  private static final PrintfFormat VFORMAT = new PrintfFormat("%.4g");
  /** Pixels with no data. */
  private static final Color NO_DATA_COLOR = Color.LIGHT_GRAY;

  protected final Rectangle dataArea_;
  private final Rectangle barArea_;
  private final PanPlotNote subtitle_;
  private final PanPlotNote minNote_;
  private final PanPlotNote maxNote_;
  private final AbstractColorTable colorTable_ = createDefaultColorTable();
  private final int gridWidth_;
  private final int gridHeight_;
  /**
   * null means the data changed and must be gridded again.
   */
  private double[] grid_;
  private double[] range_;
  private BufferedImage image_;

  /**
   * @param dataArea where the subclass draws the data
   * @param gridWidth width of the output grid of the data
   * @param gridHeight height of the output grid of the data
   */
  protected PanAbstractPlot(PanPlotMeta pmeta, Rectangle dataArea, int gridWidth, int gridHeight) {
    super(pmeta);
    dataArea_ = dataArea;
    gridWidth_ = gridWidth;
    gridHeight_ = gridHeight;
    // The bar sits 50 px below the data area. The plot ends 44 px below the bar's top, which
    // leaves room for the units line at barY + 14, 22 px high.
    int barY = dataArea.y + dataArea.height + 50;
    // 150 px margins on both sides leave room for the range labels: on a 700 px plot the bar is
    // 400 px wide, from x 150 to 550.
    barArea_ = new Rectangle(150, barY, WIDTH - 300, 14);
    setSize(WIDTH, barY + 44);
    setBackground(pmeta_.getColor("color.background"));

    String name = getData().getVariable().getLongName();
    // The plot is titled with the long name, or with the short name when the long name is empty.
    PanPlotNote title = addNote(name.isEmpty() ? getData().getVariable().getName() : name,
        PanPlotNote.HAlignment.CENTER, PanPlotNote.VAlignment.TOP, 0, 0, WIDTH, 30);
    title.setFontSize(15);
    title.setMargins(new PlotPieceMargins(8, 10));
    subtitle_ = addNote("", PanPlotNote.HAlignment.CENTER, PanPlotNote.VAlignment.TOP, 0, 30, WIDTH, 20);
    subtitle_.setFontSize(11);
    String units = getData().getArray(0).getUnits();
    addNote((units == null) ? "" : units, PanPlotNote.HAlignment.CENTER,
        PanPlotNote.VAlignment.MIDDLE, 0, barY + 14, WIDTH, 22);
    // The range labels sit left and right of the bar, vertically centred on it.
    minNote_ = addNote("", PanPlotNote.HAlignment.RIGHT, PanPlotNote.VAlignment.MIDDLE,
        0, barY - 4, barArea_.x - 4, 22);
    // Mirrors the min label: it starts 4 px right of the bar and is as wide as the left margin
    // less 4, which is 146 px.
    maxNote_ = addNote("", PanPlotNote.HAlignment.LEFT, PanPlotNote.VAlignment.MIDDLE,
        barArea_.x + barArea_.width + 4, barY - 4, barArea_.x - 4, 22);
    // Registered last, once all the notes exist.
    pmeta_.setPlot(this);
  }

  private PanPlotNote addNote(String text, PanPlotNote.HAlignment h, PanPlotNote.VAlignment v,
      int x, int y, int w, int ht) {
    PanPlotNote note = new PanPlotNote(pmeta_, text, h, v);
    note.setLocation(x, y);
    note.setSize(w, ht);
    add(note);
    return note;
  }

  /** The default colour table: 24 colours from blue through green and yellow to red. */
  private static AbstractColorTable createDefaultColorTable() {
    SimpleColorTable ct = new SimpleColorTable();
    ct.setName("Default");
    ct.setColorCount(24);
    for (int i = 0; i < 24; ++i)
      ct.setColorAt(i, Color.getHSBColor(0.7f * (23 - i) / 23f, 0.85f, 0.95f));
    return ct;
  }

  public PanAbstractData getData() { return pmeta_.getData(); }

  public AbstractColorTable getColorTable() { return colorTable_; }

  /** Returns the image of the gridded, coloured data, gridding the slice again if it changed. */
  protected BufferedImage getImage() {
    // Gridding waits until the first request after a data change.
    if (grid_ == null) regrid();
    return image_;
  }

  /** Returns a copy of the image of the data whose pixels with no data are transparent. */
  protected BufferedImage getTransparentImage() {
    BufferedImage src = getImage();
    BufferedImage img = new BufferedImage(gridWidth_, gridHeight_, BufferedImage.TYPE_INT_ARGB);
    // Only pixels with data are copied. The rest stay 0, which is fully transparent in ARGB.
    for (int i = 0; i < grid_.length; ++i) {
      // The index maps row-major: with gridWidth_ 360, i = 725 is x 5, y 2.
      int x = i % gridWidth_;
      int y = i / gridWidth_;
      if (!Double.isNaN(grid_[i])) img.setRGB(x, y, src.getRGB(x, y));
    }
    return img;
  }

  private void regrid() {
    PanAbstractData data = getData();
    // grid must run before getRange, because for a combined plot getRange reads the values just
    // gridded.
    grid_ = data.grid(gridWidth_, gridHeight_);
    range_ = data.getRange();
    image_ = new BufferedImage(gridWidth_, gridHeight_, BufferedImage.TYPE_INT_ARGB);
    for (int i = 0; i < grid_.length; ++i)
      image_.setRGB(i % gridWidth_, i / gridWidth_, colorOf(grid_[i]).getRGB());
    minNote_.setText(format(range_[0]));
    maxNote_.setText(format(range_[1]));
    StringBuilder sb = new StringBuilder();
    NcDimension[] dims = data.getDimensions();
    for (int d = 0; d < dims.length; ++d) {
      if (data.isAxisDim(d)) continue;
      int k = data.getIndex(d);
      // Each dimension not on an axis is listed with the coordinate value at its current index,
      // joined by commas.
      sb.append(sb.length() == 0 ? "" : ", ").append(dims[d].getName()).append(" = ")
        .append(format(dims[d].getAxis().getValues()[k]));
    }
    subtitle_.setText(sb.toString());
  }

  private Color colorOf(double v) {
    if (Double.isNaN(v)) return NO_DATA_COLOR;
    int n = colorTable_.getColorCount();
    double span = range_[1] - range_[0];
    // The range is split into n equal bins. With range 0 to 24 and 24 colours, v = 5.5 gives bin
    // 5, and v at the maximum gives 24, which is clamped to 23. A flat range (span 0) uses the
    // middle colour.
    int k = (span > 0) ? (int) ((v - range_[0]) / span * n) : n / 2;
    return colorTable_.getColorAt(Math.max(0, Math.min(n - 1, k)));
  }

  /**
   * Returns the gridded value at a point given in the units of the data's bounds, or NaN.
   */
  protected double gridValueAt(double x, double y) {
    double[] b = getData().getBounds();
    // Bounds are {left, top, right, bottom}. For lon-lat, x = 0 on a 360-wide grid gives col 180.
    // y runs top-down because b[3] - b[1] is negative, so y = 90 is row 0.
    int col = (int) Math.floor((x - b[0]) / (b[2] - b[0]) * gridWidth_);
    int row = (int) Math.floor((y - b[1]) / (b[3] - b[1]) * gridHeight_);
    // Regrids before reading if needed, since grid_ may have been cleared.
    if (grid_ == null) regrid();
    // A point outside the bounds, or exactly on the right or bottom edge, has no pixel.
    if (col < 0 || col >= gridWidth_ || row < 0 || row >= gridHeight_)
      return Double.NaN;
    return grid_[row * gridWidth_ + col];
  }

  /** Formats a value for labels and read-outs. */
  protected static String format(double v) {
    return VFORMAT.sprintf(v);
  }

  /** The text for the plot point (x, y): lines of position and value; null off the data. */
  public abstract String getReadout(int x, int y);

  /** Draws the data area. */
  protected abstract void paintData(Graphics2D g2d);

  /** The data or their current indices changed: grids again and repaints. */
  @Override
  protected void parameterChangedSelf(String pname) {
    // Any parameter whose name starts with "data" counts as a data change.
    if (pname.startsWith("data")) {
      grid_ = null;
      repaint();
    }
  }

  @Override
  protected void paintPiece(Graphics2D g2d, boolean printing) {
    // Makes sure the image, the range labels and the subtitle are current before the subclass
    // paints.
    getImage();
    paintData(g2d);
    int n = colorTable_.getColorCount();
    for (int i = 0; i < n; ++i) {
      // Integer edges from i * width / n share out the rounding so the cells fill the bar exactly:
      // with width 400 and 24 colours, the cells are 16 or 17 px wide.
      int x0 = barArea_.x + i * barArea_.width / n;
      int x1 = barArea_.x + (i + 1) * barArea_.width / n;
      g2d.setColor(colorTable_.getColorAt(i));
      g2d.fillRect(x0, barArea_.y, x1 - x0, barArea_.height);
    }
    g2d.setColor(Color.BLACK);
    g2d.drawRect(barArea_.x, barArea_.y, barArea_.width, barArea_.height);
  }

  /** The read-out value line, with the units if any. */
  protected String valueLine(double v) {
    String units = getData().getArray(0).getUnits();
    // NaN reads "none". Otherwise the line shows the value, then a space and the units if there
    // are any.
    return "Value: " + (Double.isNaN(v) ? "none" : format(v) + (units == null ? "" : " " + units));
  }

  /** The font of axis labels. */
  protected Font getLabelFont() {
    return new Font(pmeta_.getString("font.master"), Font.PLAIN, 11);
  }
}
