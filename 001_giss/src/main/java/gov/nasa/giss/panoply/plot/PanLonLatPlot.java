package gov.nasa.giss.panoply.plot;

import gov.nasa.giss.map.ProjectionFactory;
import gov.nasa.giss.map.overlay.MaskOverlay;
import gov.nasa.giss.map.overlay.OutlineOverlay;
import gov.nasa.giss.map.proj.AbstractProjection;
import gov.nasa.giss.map.proj.Equirectangular;
import gov.nasa.giss.math.PointLL;
import gov.nasa.giss.panoply.prefs.PanPreferences;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Locale;

/**
 * A lon-lat plot: the data gridded onto the globe are handed as an image to a map projection,
 * which draws them with the overlay chosen in the preferences, the grid and the map border.
 */
public class PanLonLatPlot extends PanAbstractPlot {

  private static final PanPreferences PREFS = PanPreferences.getSharedInstance();
  private static final int MAP_MARGIN = 6;

  private AbstractProjection proj_;

  public PanLonLatPlot(PanPlotMeta pmeta) {
    super(pmeta, new Rectangle(20, 56, WIDTH - 40, (WIDTH - 40) / 2), 720, 360);
    setProjection(PREFS.getString("plot:lonlat.proj.name"));
  }

  public AbstractProjection getProjection() { return proj_; }

  /**
   * Switches to the named projection, Equirectangular if there is none of that name. The first
   * one is centred where the preferences say; later ones keep the centre of the previous one.
   */
  public void setProjection(String name) {
    AbstractProjection old = proj_;
    try {
      proj_ = ProjectionFactory.create(name, dataArea_.width, dataArea_.height, MAP_MARGIN, MAP_MARGIN);
    } catch (IllegalArgumentException exc) {
      proj_ = new Equirectangular(dataArea_.width, dataArea_.height, MAP_MARGIN, MAP_MARGIN);
    }
    if (old != null)
      proj_.setCenter(old.getCenter());
    else
      proj_.setCenter(PREFS.getDouble("plot:lonlat.proj.lon0"), PREFS.getDouble("plot:lonlat.proj.lat0"));
    repaint();
  }

  @Override
  protected void paintData(Graphics2D g2d) {
    BufferedImage src = getImage();
    Object overlay = PREFS.get("plot:lonlat.overlay.1.name");
    // A mask is drawn over a copy of the data image, so the projection maps both together.
    if (overlay instanceof MaskOverlay) {
      int w = src.getWidth();
      int h = src.getHeight();
      Image mask = ((MaskOverlay) overlay).getMask(Color.BLACK, PREFS.getBoolean("plot:lonlat.overlay.1.invert"));
      BufferedImage copy = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D ig = copy.createGraphics();
      ig.drawImage(src, 0, 0, null);
      ig.drawImage(mask, 0, 0, w, h, 0, 0, mask.getWidth(null), mask.getHeight(null), null);
      ig.dispose();
      src = copy;
    }
    proj_.setSource(src);
    Graphics2D g = (Graphics2D) g2d.create();
    g.translate(dataArea_.x, dataArea_.y);
    proj_.paintMap(g);
    if (overlay instanceof OutlineOverlay)
      proj_.drawOverlay(g, (OutlineOverlay) overlay);
    proj_.drawGrid(g);
    proj_.drawBorder(g);
    g.dispose();
  }

  @Override
  public String getReadout(int x, int y) {
    PointLL p = proj_.transformXY2LL(x - dataArea_.x, y - dataArea_.y);
    if (p == null) return null;
    double lon = ((p.getLon() + 180) % 360 + 360) % 360 - 180;
    double lat = p.getLat();
    return String.format(Locale.US, "Lon: %.2f\u00B0%s\nLat: %.2f\u00B0%s\n", Math.abs(lon),
        (lon < 0) ? "W" : "E", Math.abs(lat), (lat < 0) ? "S" : "N") + valueLine(gridValueAt(lon, lat));
  }
}
