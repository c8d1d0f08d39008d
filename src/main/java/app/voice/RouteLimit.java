/*
 * Pairs a speed limit with a list of points and compares instances by value.
 */
package app.voice;

import java.util.ArrayList;

/** Trecho de via: o limite de velocidade e os pontos. */
public final class RouteLimit {

	public final int limit;
	public final ArrayList points;

	public RouteLimit(int limit, ArrayList pontos) {
		this.limit = limit;
		this.points = pontos;
	}

	@Override
    public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof RouteLimit)) return false;
		RouteLimit that = (RouteLimit) other;
		// Equal when limits match and the lists hold equal elements in the same order; hashCode
		// mixes the same two fields so equal instances hash alike.
		return this.limit == that.limit && this.points.equals(that.points);
	}

	@Override
    public final int hashCode() {
		return Integer.hashCode(this.limit) * 31 + this.points.hashCode();
	}

	@Override
    public final String toString() {
		return "Via(limite=" + limit + ", pontos=" + points + ')';
	}

}
