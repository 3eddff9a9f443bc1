/*
 * Tests the planar Polygon and the spherical Sphere helpers. Reference angles and areas come from
 * a separate spherical-excess computation on the unit sphere: the unit square of degrees is split
 * into two triangles and their excesses are summed. Other checks cover point-in-polygon, the
 * bounding rectangle, refusal of bad vertex lists, great-circle distance with rounding, the
 * rectangle spanning a given distance around a point, and outOfChina.
 */
package shz;

import static org.junit.Assert.*;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class GeometryTest {
    private static final double[] SQ_LON = {0, 1, 1, 0}, SQ_LAT = {0, 0, 1, 1};

    /** Spherical excess of a triangle on the unit sphere (Van Oosterom-Strackee), points in degrees. */
    private static double excess(double[] p, double[] q, double[] r) {
        // The triple product is the determinant of the three unit vectors, and 2·atan2(|det|, 1 +
        // pairwise dots) gives the triangle's solid angle; abs makes the result independent of
        // vertex order.
        double[] a = unit(p), b = unit(q), c = unit(r);
        double triple = a[0] * (b[1] * c[2] - b[2] * c[1]) - a[1] * (b[0] * c[2] - b[2] * c[0])
                + a[2] * (b[0] * c[1] - b[1] * c[0]);
        double dots = 1 + dot(a, b) + dot(b, c) + dot(c, a);
        return 2 * Math.atan2(Math.abs(triple), dots);
    }

    private static double[] unit(double[] lonLat) {
        double lon = Math.toRadians(lonLat[0]), lat = Math.toRadians(lonLat[1]);
        // x points to longitude 0 on the equator and z to the north pole.
        return new double[]{Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat)};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double squareExcess() {
        double[] p0 = {0, 0}, p1 = {1, 0}, p2 = {1, 1}, p3 = {0, 1};
        // The diagonal p0-p2 splits the square into triangles p0p1p2 and p0p2p3, whose excesses
        // add up to the square's.
        return excess(p0, p1, p2) + excess(p0, p2, p3);
    }

    @Test
    public void polygonContainsAndBounds() {
        Polygon square = new Polygon(new double[]{0, 4, 4, 0}, new double[]{0, 0, 4, 4});
        assertTrue(square.contains(2, 2));
        assertFalse(square.contains(5, 2));
        // A point just below the bottom edge, between its ends, is outside.
        assertFalse(square.contains(2, -0.5));
        Rectangle2D bounds = new Polygon(new double[]{1, 5, 3}, new double[]{1, 2, 6}).rectangle();
        // The vertices span x 1..5 and y 1..6, giving width 4 and height 5.
        assertEquals(new Rectangle2D.Double(1, 1, 4, 5), bounds);
    }

    @Test
    public void polygonRefusesTooFewOrUnequalPoints() {
        // Two points are too few, and three x values with two y values are unequal.
        double[][][] bad = {{{0, 1}, {0, 1}}, {{0, 1, 2}, {0, 1}}};
        for (double[][] b : bad) {
            try {
                new Polygon(b[0], b[1]);
                fail(b[0].length + "/" + b[1].length);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void degreeSumOfSmallSquareInEitherOrientation() {
        // A spherical quadrilateral's angles exceed 2π by its excess; counter-clockwise and
        // clockwise vertex orders must give the same sum.
        double expected = 2 * Math.PI + squareExcess();
        assertEquals(expected, new Polygon(SQ_LON, SQ_LAT).degreeSum(), 1e-10);
        assertEquals(expected, new Polygon(new double[]{0, 0, 1, 1}, new double[]{0, 1, 1, 0}).degreeSum(), 1e-10);
    }

    @Test
    public void sphereAreaAndDistance() {
        Sphere earth = Sphere.earth();
        double r = Sphere.EARTH_RADIUS;
        // one degree of the equator: 6378245 * pi / 180 = 111321.3757..., rounded to 2 places
        assertEquals(111321.38, earth.distance(0, 0, 1, 0, 2), 0);
        // about 1.24e10 square metres
        assertEquals(squareExcess() * r * r, earth.area(SQ_LON, SQ_LAT, 0), 10);
    }

    @Test
    public void sphereDistanceIsTheGreatCircleAwayFromTheEquator() {
        Sphere earth = Sphere.earth();
        assertEquals(1068524, earth.distance(116.4074, 39.9042, 121.4737, 31.2304, 0), 0); // Beijing - Shanghai
        // At 60 degrees north, 10 degrees of longitude measure about 556607 m along the parallel
        // (1113213.8 × cos 60°), so 556077 shows the shorter great-circle route is used.
        assertEquals(556077, earth.distance(0, 60, 10, 60, 0), 0);
        // Identical points give exactly 0.
        assertEquals(0, earth.distance(116.4074, 39.9042, 116.4074, 39.9042, 2), 0);
    }

    @Test
    public void sphereRectangleAroundPointAndOutOfChina() {
        double r = Sphere.EARTH_RADIUS, d = 1000, lon = 116.4, lat = 39.9;
        Rectangle2D.Double rec = Sphere.earth().rectangle(lon, lat, d);
        assertTrue(rec.contains(lon, lat));
        assertEquals(lon, rec.getCenterX(), 1e-12);
        assertEquals(lat, rec.getCenterY(), 1e-12);
        // The half-height is the angle d/r in degrees; the half-width grows by 1/cos(lat) because
        // parallels shrink toward the poles.
        assertEquals(2 * Math.toDegrees(d / r), rec.height, 2e-5);
        assertEquals(2 * Math.toDegrees(d / (r * Math.cos(Math.toRadians(lat)))), rec.width, 4e-5);
        // by the west antimeridian the rectangle stops at -180 and keeps its east half-span
        rec = Sphere.earth().rectangle(-179.995, 0, d);
        assertTrue(rec.contains(-179.995, 0));
        assertEquals(-180, rec.x, 0);
        assertEquals(-179.995 + Math.toDegrees(d / r), rec.getMaxX(), 2e-5);

        assertFalse(Sphere.outOfChina(lon, lat));
        // Points east, west, south and north of the accepted range are each reported as outside.
        assertTrue(Sphere.outOfChina(139.7, 35.7));
        assertTrue(Sphere.outOfChina(60, 40));
        assertTrue(Sphere.outOfChina(100, 0.5));
        assertTrue(Sphere.outOfChina(100, 60));
    }
}
