package gov.nasa.giss.graphics;

import java.awt.Color;
import java.text.ParseException;

/**
 * This class has a couple of static methods to deal with Colors. One converts a
 * Color to a String, in standard CSS format. The other parses a String color
 * into a Color.
 */
public final class ColorUtilities {

    /**
     * Private constructor, where only static methods are called.
     */
    private ColorUtilities() {
    }

    /**
     * Returns the Color as a String in CSS rgb(r,g,b) or rgba(r,g,b,a) format.
     *
     * @param c The Color to convert.
     * @return The Color as a String.
     */
    public static String colorToString(Color c) {
        // Alpha is written only when the colour is translucent, as an integer from 0 to 255.
        // parseColor reads it back on that same scale. For example, (10,20,30,128) becomes
        // "rgba(10,20,30,128)".
        StringBuilder sb = new StringBuilder("");
        if (c.getAlpha() < 255) {
            sb.append("rgba(");
        } else {
            sb.append("rgb(");
        }
        sb.append(c.getRed()).append(",").append(c.getGreen()).append(",").append(c.getBlue());
        if (c.getAlpha() < 255) {
            sb.append(",").append(c.getAlpha());
        }
        sb.append(")");

        // Strictly as aesthetics.
        // Some things we'd rather express as a color name if we can.
        String result = sb.toString();
        // Only opaque colours can match these names. A translucent black stays in rgba form.
        if (result.equalsIgnoreCase("rgb(0,0,0)")) {
            return "black";
        }
        if (result.equalsIgnoreCase("rgb(255,255,255)")) {
            return "white";
        }
        if (result.equalsIgnoreCase("rgb(255,0,0)")) {
            return "red";
        }
        return result;
    }

    /**
     * Parses a String color and returns a Color.
     *
     * @param s The String color to parse.
     * @return The Color.
     * @throws java.text.ParseException if the String is bad.
     */
    public static Color parseColor(String s) throws java.text.ParseException {

        // A null input throws IllegalArgumentException, not ParseException.
        if (s == null) {
            throw new IllegalArgumentException("Color string is null");
        }

        // We could get this from Java as a String.
        // If we do, wrangle it back into rgb.
        if (s.startsWith("java.awt.Color[")) {

            // Dig out the color string.
            try {
                // Color.toString gives text like "java.awt.Color[r=255,g=0,b=0]". This strips it
                // to "r=255,g=0,b=0", and the digit filter below keeps only the numbers. That text
                // has no alpha, so the result is opaque.
                s = s.replaceFirst(".*\\[", "");
                s = s.replaceFirst("\\].*", "");
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            try {
                // This is a rgb color.
                String[] rgbx = s.split(",");
                if (rgbx.length < 3) {
                    // Fewer than three parts returns null rather than throwing, so callers must
                    // handle null.
                    return null;
                }
                int[] rgb = new int[3];
                for (int i = 0; i < 3; i++) {
                    rgbx[i] = rgbx[i].replaceAll("\\D", "");
                    rgb[i] = Integer.parseInt(rgbx[i]);
                    // After the non-digits are removed, a value cannot be negative. Clamping keeps
                    // it within 0 to 255.
                    rgb[i] = Math.max(rgb[i], 0);
                    rgb[i] = Math.min(rgb[i], 255);
                }
                return new Color(rgb[0], rgb[1], rgb[2]);
            } catch (Exception exc) {
                // A parse failure falls through to the ParseException at the end.
                exc.printStackTrace();
            }

            // Here's a rgb in format rgb(100%,55%,75%)
        } else if (s.startsWith("rgb(") && s.indexOf("%") > -1) {

            // Dig out the color string.
            try {
                // The percent form must be tested before the plain rgb form below, because both
                // begin with "rgb(". Example: "rgb(100%,50%,0%)" gives components 1.0, 0.5 and
                // 0.0.
                s = s.replaceFirst(".*\\(", "");
                s = s.replaceFirst("\\).*", "");
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            try {
                String[] rgbx = s.split(",");
                if (rgbx.length < 3) {
                    return null;
                }
                float[] rgb = new float[3];
                for (int i = 0; i < 3; i++) {
                    rgbx[i] = rgbx[i].replaceAll("\\%", "");
                    rgbx[i] = rgbx[i].replaceAll("[^\\d.]", "");
                    rgb[i] = Float.
                            parseFloat(rgbx[i]);
                    rgb[i] = Math.max(rgb[i], 0);
                    rgb[i] = Math.min(rgb[i], 100);
                }
                // Percentages map to the 0..1 float components.
                return new Color(rgb[0] / 100.0F, rgb[1] / 100.0F, rgb[2] / 100.0F);
            } catch (Exception ignore) {
            }

            // Here's a rgb or rgba in the format rgb(128,100,75) or rgba(128,100,75,22)
        } else if (s.startsWith("rgb(") || s.startsWith("rgba(")) {

            // Dig out the color string.
            try {
                s = s.replaceFirst(".*\\(", "");
                s = s.replaceFirst("\\).*", "");
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            try {
                String[] rgbx = s.split(",");
                if (rgbx.length < 3) {
                    return null;
                }
                // Exactly four parts give an alpha. Five or more are treated as opaque and use
                // only the first three.
                int[] rgb = new int[rgbx.length];
                for (int i = 0; i < rgbx.length; i++) {
                    rgbx[i] = rgbx[i].replaceAll("\\D", "");
                    rgb[i] = Integer.parseInt(rgbx[i]);
                    rgb[i] = Math.max(rgb[i], 0);
                    rgb[i] = Math.min(rgb[i], 255);
                }
                if (rgb.length == 4) {
                    return new Color(rgb[0],
                            rgb[1],
                            rgb[2],
                            rgb[3]);
                } else {
                    return new Color(rgb[0],
                            rgb[1],
                            rgb[2]);
                }
            } catch (Exception ignore) {
            }

        } else if (s.startsWith("#")) {

            s = s.substring(1);
            if (s.length() == 3) {
                char c1 = s.charAt(0);
                char c2 = s.charAt(1);
                char c3 = s.charAt(2);
                // Each digit of the short form is doubled, so "#abc" becomes "0xaabbcc". Other
                // lengths fall through to ParseException. Bad hex digits throw
                // NumberFormatException from Color.decode.
                return Color.decode("0x" + c1 + c1 + c2 + c2 + c3 + c3);
            } else if (s.length() == 6) {
                return Color.decode("0x" + s);
            }
        } else {

            // Names match regardless of case. A Java constant is used only where it equals the
            // named colour. Otherwise the colour is decoded from hex, as with "green", which
            // differs from Color.GREEN.
            if (s.equalsIgnoreCase("black")) {
                return Color.BLACK;
            } else if (s.equalsIgnoreCase("silver")) {
                return Color.LIGHT_GRAY;
            } else if (s.equalsIgnoreCase("gray")) {
                return Color.GRAY;
            } else if (s.equalsIgnoreCase("white")) {
                return Color.WHITE;
            } else if (s.equalsIgnoreCase("maroon")) {
                return Color.decode("0x800000");
            } else if (s.equalsIgnoreCase("red")) {
                return Color.RED;
            } else if (s.equalsIgnoreCase("purple")) {
                return Color.decode("0x800080");
            } else if (s.equalsIgnoreCase("fuchsia")) {
                return Color.MAGENTA;
            } else if (s.equalsIgnoreCase("green")) {
                return Color.decode("0x008000");
            } else if (s.equalsIgnoreCase("lime")) {
                return Color.GREEN;
            } else if (s.equalsIgnoreCase("olive")) {
                return Color.decode("0x808000");
            } else if (s.equalsIgnoreCase("yellow")) {
                return Color.YELLOW;
            } else if (s.equalsIgnoreCase("navy")) {
                return Color.decode("0x000080");
            } else if (s.equalsIgnoreCase("blue")) {
                return Color.BLUE;
            } else if (s.equalsIgnoreCase("teal")) {
                return Color.decode("0x008080");
            } else if (s.equalsIgnoreCase("aqua")) {
                return Color.decode("0x00ffff");
            } else if (s.equalsIgnoreCase("cyan")) {
                return Color.CYAN;
            } else if (s.equalsIgnoreCase("darkgray")
                    || s.equalsIgnoreCase("dark_gray")) {
                return Color.DARK_GRAY;
            } else if (s.equalsIgnoreCase("lightgray")
                    || s.equalsIgnoreCase("light_gray")) {
                return Color.LIGHT_GRAY;
            } else if (s.equalsIgnoreCase("magenta")) {
                return Color.MAGENTA;
            } else if (s.equalsIgnoreCase("orange")) {
                return Color.ORANGE;
            } else if (s.equalsIgnoreCase("pink")) {
                return Color.PINK;
            }

        }

        // If you get here, just throw an exception.
        throw new java.text.ParseException("Unrecognized color string", 0);

    }

}
