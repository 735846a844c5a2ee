/*
 * Holds the output grid that a subclass fills. setSize and setBounds store its shape and extent,
 * and prepareOutputGrid derives the pixel sizes and centres from them. setSize and setBounds must
 * therefore be called before prepareOutputGrid. regrid clears the target and then dispatches to
 * the subclass's interpolating or nearest-cell method, which reads these fields.
 */
package gov.nasa.giss.data.nc.gridder;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.nc.gridder.NcGridderUtils;

import java.util.Arrays;

/**
 * Puts the slice of an array onto an output grid of gridWidth_ x gridHeight_ pixels spanning
 * the bounds (left, top, right, bottom). The target is row-major: target[row * width + col].
 * Pixel centres are colXX_ and rowYY_.
 */
public abstract class NcAbstractGridder {

    protected int gridWidth_;
    protected int gridHeight_;
    protected double lBound_;
    protected double tBound_;
    protected double rBound_;
    protected double bBound_;
    /**
     * Signed: yDegPerPxl_ is negative when top is larger than bottom.
     */
    protected double xDegPerPxl_;
    protected double yDegPerPxl_;
    protected double[] colXX_;
    protected double[] rowYY_;

    public void setSize(int w, int h) {
        gridWidth_ = w;
        gridHeight_ = h;
    }

    public void setBounds(double left, double top, double right, double bottom) {
        lBound_ = left;
        tBound_ = top;
        rBound_ = right;
        bBound_ = bottom;
    }

    /**
     * Computes the pixel sizes and new arrays of pixel centres.
     */
    protected void prepareOutputGrid() {
        // Example: left -180, right 180 and width 360 give 1 per pixel and colXX_[0] = -179.5. Top
        // 90, bottom -90 and height 180 give -1 per pixel and rowYY_[0] = 89.5.
        xDegPerPxl_ = (rBound_ - lBound_) / gridWidth_;
        yDegPerPxl_ = (bBound_ - tBound_) / gridHeight_;
        // New arrays on every call, so a changed size takes effect.
        colXX_ = new double[gridWidth_];
        rowYY_ = new double[gridHeight_];
        for (int i = 0; i < gridWidth_; ++i) colXX_[i] = lBound_ + (i + 0.5) * xDegPerPxl_;
        for (int j = 0; j < gridHeight_; ++j) rowYY_[j] = tBound_ + (j + 0.5) * yDegPerPxl_;
    }

    /** Sets one output pixel; pixels outside the grid are ignored. */
    protected void setValue(double[] target, int col, int row, double value) {
        NcGridderUtils.setValue(target, col, row, value, gridWidth_, gridHeight_);
    }

    /**
     * Fills the target with NaN, then grids the array's slice onto it, with or without
     * interpolation. Pixels with no source stay NaN.
     */
    public void regrid(NcArray array, double[] target, boolean interpolate) {
        // The whole target is cleared first, so values from an earlier call never remain where the
        // new slice writes nothing.
        Arrays.fill(target, Double.NaN);
        if (interpolate) regridInterpolate(array, target);
        else regridNoInterpolate(array, target);
    }

    /** Gives each pixel the value of the source cell holding its centre. */
    public abstract void regridNoInterpolate(NcArray array, double[] target);

    /** Gives each pixel a value interpolated between the source cell centres around it. */
    public abstract void regridInterpolate(NcArray array, double[] target);
}
