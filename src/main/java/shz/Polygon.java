/*
 * Holds a polygon given as parallel x and y arrays of at least three points. path lazily builds
 * and caches a closed GeneralPath with non-zero winding, and rectangle and contains reuse it for
 * planar bounds and hit tests. degreeSum instead reads x as longitude and y as latitude in degrees
 * on a unit sphere. It returns the sum of the interior angles at each vertex in radians, taking
 * each vertex's neighbours cyclically.
 */
package shz;

import static java.lang.Math.PI;
import static java.lang.Math.acos;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static shz.Sphere.RADIAN;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * 多边形{@link GeneralPath}轮廓
 * 
 *
 */
public class Polygon {
	private final double[] xs;
	private final double[] ys;
	private final int n;
	/**
	 * Null until path is first called, then reused; it is never rebuilt.
	 */
	private GeneralPath path;

	/**
	 * 不能小于3个点位
	 * 
	 * @param xs
	 * @param ys
	 */
	public Polygon(double[] xs, double[] ys) {
		n = xs.length;
		if (n != ys.length)
			throw new IllegalArgumentException(String.format("多边形点位数不等x:%d,y:%d", xs.length, ys.length));
		if (n < 3)
			throw new IllegalArgumentException("多边形点位数小于3");
		// Stored by reference, so later changes to the caller's arrays show in degreeSum but not
		// in an already cached path.
		this.xs = xs;
		this.ys = ys;
	}

	/**
	 * 为球体的多边形的内角和
	 * 
	 * @return
	 */
	public final double degreeSum() {
		// Vertices are split into two groups by which way the path turns at them, each with its
		// own angle sum and count.
		double degreeSum1 = 0;
		double degreeSum2 = 0;
		int count1 = 0, count2 = 0;
		double x1, y1, x2, y2, x3, y3, a1, b1, c1, a2, b2, c2, a3, b3, c3,
			at1, bt1, ct1, at3, bt3, ct3, anl, bnl, cnl, v, coe1, coe3, degree;
		int i = 0, max = n - 1;
		// Vertex 0 takes the last point as predecessor; the loop covers vertices 1 to n-2, and the
		// final block gives vertex n-1 point 0 as successor.
		x1 = xs[max] * RADIAN;
		y1 = ys[max] * RADIAN;
		x2 = xs[i] * RADIAN;
		y2 = ys[i] * RADIAN;
		x3 = xs[i + 1] * RADIAN;
		y3 = ys[i + 1] * RADIAN;

		// Unit vector of a point, for example longitude 0 and latitude 0 gives (1, 0, 0).
		a1 = cos(y1) * cos(x1);
		b1 = cos(y1) * sin(x1);
		c1 = sin(y1);

		a2 = cos(y2) * cos(x2);
		b2 = cos(y2) * sin(x2);
		c2 = sin(y2);

		a3 = cos(y3) * cos(x3);
		b3 = cos(y3) * sin(x3);
		c3 = sin(y3);

		v = a2 * a2 + b2 * b2 + c2 * c2;
		// Scales each neighbour so that its difference from p2 is perpendicular to p2, making at1
		// and at3 tangent directions at the vertex.
		coe1 = v / (a2 * a1 + b2 * b1 + c2 * c1);
		coe3 = v / (a2 * a3 + b2 * b3 + c2 * c3);

		at1 = coe1 * a1 - a2;
		bt1 = coe1 * b1 - b2;
		ct1 = coe1 * c1 - c2;
		at3 = coe3 * a3 - a2;
		bt3 = coe3 * b3 - b2;
		ct3 = coe3 * c3 - c2;
		// The cross product t3 × t1 is parallel to p2, and its sign against p2 tells the turning
		// direction.
		anl = bt3 * ct1 - ct3 * bt1;
		bnl = ct3 * at1 - at3 * ct1;
		cnl = at3 * bt1 - bt3 * at1;
		// acos of the normalised dot product gives the angle between the tangents, always in [0,
		// π].
		degree = acos((at3 * at1 + bt3 * bt1 + ct3 * ct1)
			/ (sqrt(at3 * at3 + bt3 * bt3 + ct3 * ct3) * sqrt(at1 * at1 + bt1 * bt1 + ct1 * ct1)));
		// Divides by the first non-zero component of p2 to read the sign of the normal relative to
		// p2; positive counts toward group 1.
		if ((a2 == 0 ? b2 == 0 ? cnl / c2 : bnl / b2 : anl / a2) > 0) {
			degreeSum1 += degree;
			++count1;
		} else {
			degreeSum2 += degree;
			++count2;
		}
		for (++i; i < max; ++i) {
			x1 = xs[i - 1] * RADIAN;
			y1 = ys[i - 1] * RADIAN;
			x2 = xs[i] * RADIAN;
			y2 = ys[i] * RADIAN;
			x3 = xs[i + 1] * RADIAN;
			y3 = ys[i + 1] * RADIAN;

			a1 = cos(y1) * cos(x1);
			b1 = cos(y1) * sin(x1);
			c1 = sin(y1);

			a2 = cos(y2) * cos(x2);
			b2 = cos(y2) * sin(x2);
			c2 = sin(y2);

			a3 = cos(y3) * cos(x3);
			b3 = cos(y3) * sin(x3);
			c3 = sin(y3);

			v = a2 * a2 + b2 * b2 + c2 * c2;
			coe1 = v / (a2 * a1 + b2 * b1 + c2 * c1);
			coe3 = v / (a2 * a3 + b2 * b3 + c2 * c3);

			at1 = coe1 * a1 - a2;
			bt1 = coe1 * b1 - b2;
			ct1 = coe1 * c1 - c2;
			at3 = coe3 * a3 - a2;
			bt3 = coe3 * b3 - b2;
			ct3 = coe3 * c3 - c2;
			anl = bt3 * ct1 - ct3 * bt1;
			bnl = ct3 * at1 - at3 * ct1;
			cnl = at3 * bt1 - bt3 * at1;
			degree = acos((at3 * at1 + bt3 * bt1 + ct3 * ct1)
				/ (sqrt(at3 * at3 + bt3 * bt3 + ct3 * ct3) * sqrt(at1 * at1 + bt1 * bt1 + ct1 * ct1)));
			if ((a2 == 0 ? b2 == 0 ? cnl / c2 : bnl / b2 : anl / a2) > 0) {
				degreeSum1 += degree;
				++count1;
			} else {
				degreeSum2 += degree;
				++count2;
			}
		}
		x1 = xs[i - 1] * RADIAN;
		y1 = ys[i - 1] * RADIAN;
		x2 = xs[i] * RADIAN;
		y2 = ys[i] * RADIAN;
		x3 = xs[0] * RADIAN;
		y3 = ys[0] * RADIAN;

		a1 = cos(y1) * cos(x1);
		b1 = cos(y1) * sin(x1);
		c1 = sin(y1);

		a2 = cos(y2) * cos(x2);
		b2 = cos(y2) * sin(x2);
		c2 = sin(y2);

		a3 = cos(y3) * cos(x3);
		b3 = cos(y3) * sin(x3);
		c3 = sin(y3);

		v = a2 * a2 + b2 * b2 + c2 * c2;
		coe1 = v / (a2 * a1 + b2 * b1 + c2 * c1);
		coe3 = v / (a2 * a3 + b2 * b3 + c2 * c3);

		at1 = coe1 * a1 - a2;
		bt1 = coe1 * b1 - b2;
		ct1 = coe1 * c1 - c2;
		at3 = coe3 * a3 - a2;
		bt3 = coe3 * b3 - b2;
		ct3 = coe3 * c3 - c2;
		anl = bt3 * ct1 - ct3 * bt1;
		bnl = ct3 * at1 - at3 * ct1;
		cnl = at3 * bt1 - bt3 * at1;
		degree = acos((at3 * at1 + bt3 * bt1 + ct3 * ct1)
			/ (sqrt(at3 * at3 + bt3 * bt3 + ct3 * ct3) * sqrt(at1 * at1 + bt1 * bt1 + ct1 * ct1)));
		if ((a2 == 0 ? b2 == 0 ? cnl / c2 : bnl / b2 : anl / a2) > 0) {
			degreeSum1 += degree;
			++count1;
		} else {
			degreeSum2 += degree;
			++count2;
		}
		// tempSum1 keeps group 1 angles as interior and replaces each group 2 angle by 2π minus
		// it; tempSum2 does the reverse.
		double tempSum1 = degreeSum1 + (2 * PI * count2 - degreeSum2);
		double tempSum2 = 2 * PI * count1 - degreeSum1 + degreeSum2;
		// Prefers the reading in which the larger-sum group is interior, unless it exceeds (n-2)π
		// + 1. For example, a small square with all four angles near π/2 in group 1 gives tempSum1
		// ≈ 2π, under 2π+1, so it is returned.
		return degreeSum1 > degreeSum2 ? tempSum1 < (xs.length - 2) * PI + 1 ? tempSum1 : tempSum2
			: tempSum2 < (xs.length - 2) * PI + 1 ? tempSum2 : tempSum1;
	}

	/**
	 * 获取多边形路径
	 * 
	 * @return
	 */
	public final GeneralPath path() {
		if (path != null)
			return path;
		// Initial capacity n matches the number of vertices appended.
		path = new GeneralPath(GeneralPath.WIND_NON_ZERO, n);
		path.moveTo(xs[0], ys[0]);
		for (int i = 1; i < n; ++i) {
			path.lineTo(xs[i], ys[i]);
		}
		// Returns to the first point explicitly before closing.
		path.lineTo(xs[0], ys[0]);
		path.closePath();
		return path;
	}

	/**
	 * 获取包围多边形最小矩形
	 * 
	 * @return
	 */
	public final Rectangle2D rectangle() {
		// Bounds are in the raw x/y units, with no spherical correction.
		return path().getBounds2D();
	}

	/**
	 * 是否绘制在多边形内
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public final boolean contains(double x, double y) {
		// Planar test using the path's non-zero winding rule.
		return path().contains(x, y);
	}
}
