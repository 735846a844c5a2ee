/*
 * Draws lon-lat gridded data through a map projection and can write the same data as a KMZ ground
 * overlay. The constructor sizes a projection to the data area. paintData gives that projection
 * the data image, with any mask drawn into it, and then draws the outline overlay, grid and border
 * on top. getReadout maps a mouse point back through the same projection. The shared state is
 * proj_, which setProjection replaces while keeping the previous centre; writeKmz takes only the
 * border colour from it.
 */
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * A lon-lat plot: the data gridded onto the globe are handed as an image to a map projection,
 * which draws them with the overlay chosen in the preferences, the grid and the map border.
 */
public class PanLonLatPlot extends PanAbstractPlot {

  /**
   * Preferences are read at each paint, so a changed overlay choice shows on the next repaint.
   */
  private static final PanPreferences PREFS = PanPreferences.getSharedInstance();
  /**
   * The same margin goes to the factory projection and to the Equirectangular fallback, so both
   * leave the same inset inside the data area.
   */
  private static final int MAP_MARGIN = 6;

  private AbstractProjection proj_;

  public PanLonLatPlot(PanPlotMeta pmeta) {
    // The data area is twice as wide as it is high, the proportion of the whole globe; for a WIDTH
    // of 740 it is 700 by 350 at (20, 56). The 720 by 360 pair keeps the same 2:1 ratio.
    super(pmeta, new Rectangle(20, 56, WIDTH - 40, (WIDTH - 40) / 2), 720, 360);
    // This must follow super, which sets dataArea_; proj_ is still null here, so the centre comes
    // from the preferences.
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
    // old is null only on the first call, made from the constructor.
    if (old != null)
      proj_.setCenter(old.getCenter());
    else
      proj_.setCenter(PREFS.getDouble("plot:lonlat.proj.lon0"), PREFS.getDouble("plot:lonlat.proj.lat0"));
    repaint();
  }

  @Override
  protected void paintData(Graphics2D g2d) {
    BufferedImage src = getImage();
    // The preference holds an overlay object, and its class picks the drawing path below.
    Object overlay = PREFS.get("plot:lonlat.overlay.1.name");
    // A mask is drawn over a copy of the data image, so the projection maps both together.
    if (overlay instanceof MaskOverlay) {
      int w = src.getWidth();
      int h = src.getHeight();
      Image mask = ((MaskOverlay) overlay).getMask(Color.BLACK, PREFS.getBoolean("plot:lonlat.overlay.1.invert"));
      BufferedImage copy = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D ig = copy.createGraphics();
      ig.drawImage(src, 0, 0, null);
      // The mask is stretched from its own size to the image size; a 360 by 180 mask over a 720 by
      // 360 image covers 2 by 2 pixels with each mask pixel.
      ig.drawImage(mask, 0, 0, w, h, 0, 0, mask.getWidth(null), mask.getHeight(null), null);
      ig.dispose();
      src = copy;
    }
    // The source must be set before paintMap, which draws from it.
    proj_.setSource(src);
    // A copy of the graphics keeps the translation off the caller's g2d; it is disposed at the
    // end.
    Graphics2D g = (Graphics2D) g2d.create();
    g.translate(dataArea_.x, dataArea_.y);
    proj_.paintMap(g);
    // Outlines, grid and border are drawn after the map so they lie on top of it, the border last.
    if (overlay instanceof OutlineOverlay)
      proj_.drawOverlay(g, (OutlineOverlay) overlay);
    proj_.drawGrid(g);
    proj_.drawBorder(g);
    g.dispose();
  }

  /**
   * Writes the plot as a KMZ file: a zip of a KML ground overlay whose LatLonBox is the lon-lat
   * extent of the data, and the image of the data in that extent.
   *
   * @param transparentFill whether pixels with no data are transparent (else grey)
   * @param borderVisible whether the map border is drawn on the image
   */
  public void writeKmz(File file, boolean transparentFill, boolean borderVisible) throws IOException {
    BufferedImage img = transparentFill ? getTransparentImage() : getImage();
    if (borderVisible) {
      BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = copy.createGraphics();
      g.drawImage(img, 0, 0, null);
      // A marginless Equirectangular of the image's size makes the border trace the image edge, in
      // the plot projection's border colour.
      Equirectangular border = new Equirectangular(img.getWidth(), img.getHeight());
      border.setBorderColor(proj_.getBorderColor());
      border.drawBorder(g);
      g.dispose();
      img = copy;
    }
    Namespace ns = Namespace.getNamespace("http://www.opengis.net/kml/2.2");
    // Index 0 is written as west, 1 as north, 2 as east and 3 as south.
    double[] b = getData().getBounds();
    Element box = new Element("LatLonBox", ns);
    box.addContent(new Element("north", ns).setText(Double.toString(b[1])));
    box.addContent(new Element("south", ns).setText(Double.toString(b[3])));
    box.addContent(new Element("east", ns).setText(Double.toString(b[2])));
    box.addContent(new Element("west", ns).setText(Double.toString(b[0])));
    Element overlay = new Element("GroundOverlay", ns);
    overlay.addContent(new Element("name", ns).setText(getData().getVariable().getName()));
    // The href must match the name of the zip entry that holds the image below.
    overlay.addContent(new Element("Icon", ns).addContent(new Element("href", ns).setText("overlay.png")));
    overlay.addContent(box);
    // try-with-resources closes the zip even if a write fails; the KML entry comes before the
    // image entry.
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
      zip.putNextEntry(new ZipEntry("doc.kml"));
      // The XML is written into the entry opened just before, and putNextEntry ends it.
      new XMLOutputter(Format.getPrettyFormat()).output(new Document(new Element("kml", ns).addContent(overlay)), zip);
      zip.putNextEntry(new ZipEntry("overlay.png"));
      ImageIO.write(img, "png", zip);
    }
  }

  @Override
  public String getReadout(int x, int y) {
    // The point is shifted from plot coordinates to data-area coordinates; the projection returns
    // null off the map, and null hides the readout.
    PointLL p = proj_.transformXY2LL(x - dataArea_.x, y - dataArea_.y);
    if (p == null) return null;
    // Wraps the longitude into [-180, 180). The extra +360 handles Java's negative remainders: 190
    // gives 370 % 360 = 10, then -180 = -170; -200 gives -20, then 340, then 160.
    double lon = ((p.getLon() + 180) % 360 + 360) % 360 - 180;
    double lat = p.getLat();
    // Locale.US keeps a decimal point. The absolute value is shown with a hemisphere letter, so
    // -170 reads 170.00°W.
    return String.format(Locale.US, "Lon: %.2f\u00B0%s\nLat: %.2f\u00B0%s\n", Math.abs(lon),
        (lon < 0) ? "W" : "E", Math.abs(lat), (lat < 0) ? "S" : "N") + valueLine(gridValueAt(lon, lat));
  }
}
