/*
 * Shows a preview map of one overlay drawn through a map projection. The constructor sizes an
 * off-screen image from the active screen width, then reads the projection name, overlay and
 * inversion flag from shared preferences. On each paint the image is cleared to white, a mask
 * overlay is drawn into it, and it becomes the projection's source; the projection then paints the
 * map, any outline overlay, the grid and the border inside the panel's insets. setSize keeps the
 * projection's size matched to the panel, and setProjection carries view settings over from the
 * previous projection.
 */
package gov.nasa.giss.panoply.support;

import gov.nasa.giss.graphics.GraphicUtilities;
import gov.nasa.giss.map.ProjectionFactory;
import gov.nasa.giss.map.overlay.MapOverlay;
import gov.nasa.giss.map.overlay.MaskOverlay;
import gov.nasa.giss.map.overlay.OutlineOverlay;
import gov.nasa.giss.map.proj.AbstractProjection;
import gov.nasa.giss.map.proj.Equirectangular;
import gov.nasa.giss.panoply.prefs.PanPreferences;
import gov.nasa.giss.panoply.ui.PanPrintablePanel;
import gov.nasa.giss.ui.GuiUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class PanOverlayPanel extends PanPrintablePanel {

    /**
     * One empty pixel, a one-pixel gray line and two pixels of padding give insets of 4 on every
     * side.
     */
    private static final Border SIMPLE_OUTLINE_BORDER = new CompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), new CompoundBorder(
            BorderFactory.createLineBorder(Color.GRAY, 1), BorderFactory.createEmptyBorder(2, 2, 2, 2)));

    // Default image size; scaled up by half on wide enough screens.
    private static final int DEFAULT_MAP_WIDTH = 540;
    private static final int DEFAULT_MAP_HEIGHT = 270;
    /**
     * Passed to the projection as both the horizontal and vertical margin, in pixels.
     */
    private static final int MAP_MARGIN = 6;

    // The following is drawn by paintComponent.
    private BufferedImage mapImage_;

    // The following are set by the constructor (and setSize, for the projection size) and used by paintComponent.
    private Dimension imgSize_; // size of displayed image
    /**
     * The image size plus MAP_MARGIN on each side, so a 540 by 270 image gives 552 by 282.
     */
    private Dimension mapSize_; // size of projection
    private int margin_;

    // The following are set by setProjection.
    private AbstractProjection projection_;

    // The following are set by setOverlay and setOverlayInverted, respectively
    private MapOverlay overlay_;
    private boolean oInverted_;

    public PanOverlayPanel(final MapOverlay overlay) {

        // Preferences are applied first, so the given overlay replaces the overlay read from them.
        this();
        setOverlay(overlay);

    }

    /**
     * Constructor.
     * 
     */
    public PanOverlayPanel() {
        super();
        final PanPreferences prefs = PanPreferences.getSharedInstance();

        final Rectangle bounds = GuiUtilities.getActiveScreenBounds();
        int mapW = DEFAULT_MAP_WIDTH;
        int mapH = DEFAULT_MAP_HEIGHT;
        // 540 * 3 / 2 = 810, plus 40 is 850: a screen wider than 850 pixels gets an 810 by 405
        // image, while null bounds keep the default.
        if (bounds != null && bounds.width > (mapW * 3 / 2) + 40) {
            mapW = mapW * 3 / 2;
            mapH = mapH * 3 / 2;
        }
        // This one ARGB image is redrawn and reused by every paint.
        mapImage_ = new BufferedImage(mapW, mapH, BufferedImage.TYPE_INT_ARGB);
        imgSize_ = new Dimension(mapW, mapH);
        mapSize_ = new Dimension(mapW + (2 * MAP_MARGIN), mapH + (2 * MAP_MARGIN));

        setOpaque(false);
        setBorder(SIMPLE_OUTLINE_BORDER);
        // Insets are read after setBorder so they include the border; with insets of 4 the size is
        // 560 by 290 for the default map.
        final Insets ins = this.getInsets();
        final Dimension size = new Dimension(mapSize_.width + ins.left + ins.right, mapSize_.height + ins.top + ins.bottom);
        setPreferredSize(size);
        setMinimumSize(size);

        // Must run after mapSize_ is set; projection_ is still null here, so the preference center
        // and default colors are used.
        setProjection(prefs.getString("plot:lonlat.proj.name"));
        setOverlay((MapOverlay) prefs.get("plot:lonlat.overlay.1.name"));
        setOverlayInverted(prefs.getBoolean("plot:lonlat.overlay.1.invert"));

    }

    // ---------------------------------------------------------------------------------------------------

    @Override
    public void setSize(final Dimension dim) {

        // Delegates so both overloads resize the projection.
        this.setSize(dim.width, dim.height);

    }

    @Override
    public void setSize(final int w, final int h) {

        // If not called by constructor...
        if (projection_ != null) {
            final Insets ins = this.getInsets();
            // The projection area becomes whatever the border leaves; this is skipped while
            // projection_ is null, before setProjection has run.
            mapSize_ = new Dimension(w - (ins.left + ins.right), h - (ins.top + ins.bottom));
            projection_.setSize(mapSize_.width, mapSize_.height, MAP_MARGIN, MAP_MARGIN);
        }
        super.setSize(w, h);

    }

    // ---------------------------------------------------------------------------------------------------

    /**
     * Sets the overlay displayed in the panel.
     * 
     * @param overlay
     *            A MapOverlay
     */
    public void setOverlay(final MapOverlay overlay) {
        overlay_ = overlay;
        repaint();
    }

    /**
     * Sets whether overlay is inverted.
     * 
     * @param inverted
     *            true if overlay is inverted
     */
    public void setOverlayInverted(final boolean inverted) {
        oInverted_ = inverted;
        repaint();
    }

    /**
     * Returns the current map projection.
     * 
     * @return A projection
     */
    public AbstractProjection getProjection() {
        return projection_;
    }

    /**
     * Sets the displayed projection.
     * 
     * @param name
     *            Name of the projection
     */
    public void setProjection(final String name) {

        final AbstractProjection old = projection_;

        try {
            // Any exception, such as an unrecognized name, falls back to Equirectangular at the
            // same size and margins.
            projection_ = ProjectionFactory.create(name, mapSize_.width, mapSize_.height, MAP_MARGIN, MAP_MARGIN);
        } catch (final Exception exc) {
            projection_ = new Equirectangular(mapSize_.width, mapSize_.height, MAP_MARGIN, MAP_MARGIN);
        }

        // Switching projections keeps the previous center, zoom, colors, strokes and grid
        // settings.
        if (old != null) {
            projection_.setCenter(old.getCenter());
            projection_.setBackground(old.getBackground());
            projection_.setBorderColor(old.getBorderColor());
            projection_.setZoom(old.getZoom());
            projection_.setBorderStroke(old.getBorderStroke());
            projection_.setLonGridSpacing(old.getLonGridSpacing());
            projection_.setLatGridSpacing(old.getLatGridSpacing());
            projection_.setGridColor(old.getGridColor());
            projection_.setGridStroke(old.getGridStroke());
            projection_.setGridLabeled(old.isGridLabeled());
            projection_.setPathColor(old.getPathColor());

        } else {

            final PanPreferences prefs = PanPreferences.getSharedInstance();
            // First projection only: the center comes from preferences, with fixed colors and a
            // grid spacing of 15.0.
            projection_.setCenter(prefs.getDouble("plot:lonlat.proj.lon0"), prefs.getDouble("plot:lonlat.proj.lat0"));
            projection_.setBackground(Color.LIGHT_GRAY);
            projection_.setBorderColor(Color.BLACK);
            projection_.setPathColor(Color.BLACK);

            projection_.setGridSpacing(15.0);
            projection_.setGridColor(Color.LIGHT_GRAY);

        }

        repaint();

    }

    // ---------------------------------------------------------------------------------------------------

    @Override
    public void printBorder(final Graphics g) {
        // No-op.
    }

    @Override
    public void paintComponent(final Graphics g) {

        final Graphics2D g2d = GraphicUtilities.createAntialiasedGfx(g);

        // Generate image

        final Graphics2D imgG2D = mapImage_.createGraphics();

        // Paint the image... could be a mask or it could be a solid-color background.
        imgG2D.setColor(Color.WHITE);
        // Cleared on every paint, so any overlay that is not a mask leaves a plain white source
        // image.
        GraphicUtilities.fillRect(imgG2D, 0f, 0f, imgSize_.width, imgSize_.height);

        if (overlay_ instanceof MaskOverlay) {

            final Image mask = ((MaskOverlay) overlay_).getMask(Color.BLACK, oInverted_);
            // The mask is stretched to fill the whole image regardless of its own size.
            imgG2D.drawImage(mask, 0, 0, imgSize_.width, imgSize_.height, 0, 0, mask.getWidth(this), mask.getHeight(this), this);

            projection_.setPathPoints(null);

        } // end MaskOverlay

        imgG2D.dispose();
        // The image is handed over after its graphics is disposed, once drawing into it is
        // finished.
        projection_.setSource(mapImage_);

        final Insets ins = this.getInsets();
        // Shifts drawing inside the border so map coordinates start at the inner corner.
        g2d.translate(ins.left, ins.top);

        g2d.setColor(Color.LIGHT_GRAY);
        // Fills the whole area, margins included, behind the projected map.
        GraphicUtilities.fillRect(g2d, 0f, 0f, mapSize_.width, mapSize_.height);

        projection_.paintMap(g2d);

        // Outline overlays are drawn on top of the painted map, and the grid and border come after
        // so they stay uppermost.
        if (overlay_ instanceof OutlineOverlay) {
            projection_.drawOverlay(g2d, (OutlineOverlay) overlay_);
        }
        projection_.drawGrid(g2d);
        projection_.drawBorder(g2d);

        g2d.dispose();

    }

}
