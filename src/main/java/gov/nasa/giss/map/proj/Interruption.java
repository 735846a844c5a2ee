/*
 * Each constant is an interruption scheme with display text, a fixed center longitude and gore
 * tables. getGores()[0] holds the northern lobes and [1] the southern. Each lobe is a {west,
 * center, east} longitude triple. InterruptedPseudocylindric uses these triples to pick the lobe
 * containing a longitude and to draw each lobe's edges.
 */
package gov.nasa.giss.map.proj;

/**
 * UNINTERRUPTED carries empty gore arrays and a center of -9999. isRecenterableLon returns true
 * for it, so setCenter never reads that center.
 */
public enum Interruption {
	/** Not interrupted */
	UNINTERRUPTED("Uninterrupted", -9999.0,
			new double[][][] { { new double[] {} }, { new double[] {} } }),

	/** grouped by continents */
	CONTINENTS("Interrupted: Continents", 0.0,
			new double[][][] { { { -180, -100, -40 }, { -40, 30, 180 } },
			{ { -180, -160, -100 }, { -100, -60, -20 }, { -20, 20, 80 }, { 80, 140, 180 } } }),

	/** grouped by continents */
	CONTINENTS_MCB("Interrupted: Continents (McB)", 0.0,
			new double[][][] { { { -180, -100, -30 }, { -30, 30, 180 } },
					{ { -180, -60, -30 }, { -30, 30, 90 }, { 90, 140, 180 } } }),

	/** grouped by ocean */
	OCEANS("Interrupted: Oceans", -160.0,
			new double[][][] { { { 20, 60, 110}, {110, -170, -100 }, { -100, -30, 20 } }, 
					{ { 20, 90, 140 }, {140, -140, -70 }, { -70, -20, 20 } } }),

	/** grouped by ocean */
	OCEANS_MCB("Interrupted: Oceans (McB)", -180.0,
			new double[][][] { { { 0, 40, 110}, {110, -160, -100 }, { -100, -40, 0 } }, 
					{ { 0, 80, 140 }, {140, -160, -70 }, { -70, -20, 0 } } }),

	/** by hemispheres */
	HEMISPHERES("Interrupted: Hemispheres", -20.0,
			new double[][][] { { { 160, -110, -20 }, { -20, 70, 160 } },
					{ { 160, -110, -20 }, { -20, 70, 160 } } }),

	/** 120-degree gores */
	GORES_120("Interrupted: 120\u00b0 Gores", 0.0,
			new double[][][] { { { -180, -120, -60 }, { -60, 0, 60 }, { 60, 120, 180 } },
					{ { -180, -180, -120 }, { -120, -60, 0 }, { 0, 60, 120 },{ 120, 180, 180 } } }),

	/** 40-degree gores */
	GORES_40("Interrupted: 40\u00b0 Gores", 0,
			new double[][][] { { { -180, -160, -140 }, { -140, -120, -100 }, { -100, -80, -60 }, { -60, -40, -20 },
					{ -20, 0, 20 }, { 20, 40, 60 }, { 60, 80, 100 }, { 100, 120, 140 }, { 140, 160, 180 } },
					{ { -180, -180, -160 }, { -160, -140, -120 }, { -120, -100, -80 }, { -80, -60, -40 },
							{ -40, -20, 0 }, { 0, 20, 40 }, { 40, 60, 80 }, { 80, 100, 120 }, { 120, 140, 160 },
							{ 160, 180, 180 } } }),

	/** 12 30-degree gores */
	GORES_30("Interrupted: 30\u00b0 Gores", 0,
			new double[][][] { { { -180, -165, -150 }, { -150, -135, -120 }, { -120, -105, -90 }, { -90, -75, -60 },
					{ -60, -45, -30 }, { -30, -15, 0 }, { 0, 15, 30 }, { 30, 45, 60 }, { 60, 75, 90 }, { 90, 105, 120 },
					{ 120, 135, 150 }, { 150, 165, 180 } },
					{ { -180, -165, -150 }, { -150, -135, -120 }, { -120, -105, -90 }, { -90, -75, -60 },
							{ -60, -45, -30 }, { -30, -15, 0 }, { 0, 15, 30 }, { 30, 45, 60 }, { 60, 75, 90 },
							{ 90, 105, 120 }, { 120, 135, 150 }, { 150, 165, 180 } } });

	private final String text_;
	/**
	 * When a lobe's east value is below its west value, the lobe wraps across the dateline. For
	 * example, {110, -170, -100} covers 110 to 180 and then -180 to -100, and getGore tests it
	 * with an OR instead of an AND.
	 */
	private final double[][][] gores_;
	/**
	 * Longitude that InterruptedPseudocylindric.setCenter forces as the map center whenever this
	 * scheme is not recenterable.
	 */
	private final double center_;

	private Interruption(String text, double center, double[][][] gores) {
		text_ = text;
		center_ = center;
		gores_ = gores;
	}

	@Override
	public String toString() {
		return text_;
	}

	/**
	 * Compares against the same text that toString returns; nameMatchesIC is the case-insensitive
	 * form.
	 */
	public boolean nameMatches(String text) {
		return text_.equals(text);
	}

	public boolean nameMatchesIC(String text) {
		return text_.equalsIgnoreCase(text);
	}
	
	public double getCenterLongitude() {
		return center_;
	}

	/**
	 * Returns the enum's own array, not a copy, so any change a caller makes alters the scheme
	 * everywhere.
	 */
	public double[][][] getGores() {
		return gores_;
	}

}
