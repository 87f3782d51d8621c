/*
 * Immutable pair of double coordinates for one point of a chart series, built from double or float
 * y values.
 */
package com.lordalio.sysitems.sys.types;

import java.io.Serializable;

/**
 * One (x, y) point of a chart series.
 */
public class DataPoint implements Serializable {

	private static final long serialVersionUID = -6113447215081398052L;

	private double x;
	private double y;

	/**
	 * The float is widened exactly to double, so 0.1f is stored as 0.10000000149011612, not 0.1.
	 */
	public DataPoint(double x, float y) {
		this.x = x;
		this.y = y;
	}

	public DataPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
