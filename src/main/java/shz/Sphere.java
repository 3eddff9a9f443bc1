/*
 * Models a sphere of a given radius and computes quantities on it from coordinates in degrees:
 * haversine distance, polygon area as the spherical excess (Polygon's degreeSum minus (n−2)π)
 * times radius squared, and a longitude/latitude rectangle around a point found by two bisection
 * searches. Distance and area are passed through Help.setScale with the caller's scale. A shared
 * earth instance is created lazily; any other radius needs its own instance.
 */
package shz;

import java.awt.geom.Rectangle2D;

/**
 * 球面类
 *
 */
public class Sphere {
    /**
     * 地球的平均半径
     */
    public static final double EARTH_RADIUS = 6378245;

    /**
     * 球体半径
     */
    private final double radius;

    /**
     * 角度转弧度系数
     */
    public static final double RADIAN = 0.017453292519943295;

    /**
     * @param radius
     *            球体半径
     */
    public Sphere(double radius) {
        this.radius = radius;
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so EARTH, only on the first call to
     * earth(), once, under its class-initialization lock.
     */
    private static final class SphereHolder {
        private static final Sphere EARTH = new Sphere(EARTH_RADIUS);
    }

    // 延迟加载的地球单例
    public static Sphere earth() {
        return SphereHolder.EARTH;
    }

    /**
     * @param longitudes
     *            经度
     * @param latitudes
     *            纬度
     * @param scale
     *            精度
     * @return 根据坐标点数组和地球半径计算面积
     */
    public final double area(double[] longitudes, double[] latitudes, int scale) {
        // 把球面积转换成平面积（度、弧度转换为世界单位制、平方米）
        return Help.setScale((new Polygon(longitudes, latitudes).degreeSum() - (longitudes.length - 2) * Math.PI) * radius * radius, scale);
    }

    /**
     * @param longitude1
     *            经度1
     * @param latitude1
     *            纬度1
     * @param longitude2
     *            经度2
     * @param latitude2
     *            纬度2
     * @param scale
     *            精度
     * @return 根据经纬坐标计算两点之间的距离
     */
    public final double distance(double longitude1, double latitude1, double longitude2, double latitude2,
                                 int scale) {
        // 半正矢公式
        double h = Math.pow(Math.sin((latitude1 - latitude2) * RADIAN / 2), 2) + Math.cos(latitude1 * RADIAN)
                * Math.cos(latitude2 * RADIAN) * Math.pow(Math.sin((longitude1 - longitude2) * RADIAN / 2), 2);
        // Math.min(1, ...) keeps the asin argument inside its domain when rounding pushes sqrt(h)
        // just above 1 for nearly antipodal points.
        return Help.setScale(2 * radius * Math.asin(Math.min(1, Math.sqrt(h))), scale);
    }

    // 中国区经纬度范围
    public static final double CHINA_LONGITUDE_LEFT = 72.004,
            CHINA_LONGITUDE_RIGHT = 137.8347, CHINA_LATITUDE_DOWN = 0.8293,
            CHINA_LATITUDE_UP = 55.8271;

    /**
     * @param longitude
     *            用户本地经度
     * @param latitude
     *            用户本地纬度
     * @return 判断是否超出中国区经纬范围
     */
    public static boolean outOfChina(double longitude, double latitude) {
        // The comparisons are strict, so a point lying exactly on a boundary value counts as
        // inside.
        return longitude < CHINA_LONGITUDE_LEFT || longitude > CHINA_LONGITUDE_RIGHT
                || latitude < CHINA_LATITUDE_DOWN || latitude > CHINA_LATITUDE_UP;
    }

    /**
     * @param longitude
     *            经度
     * @param latitude
     *            纬度
     * @param distance
     *            距离
     * @param longitudeIncrement
     *            经度增量
     * @param latitudeIncrement
     *            纬度增量
     * @return 以当前坐标为中心，distance为半径的地理矩形
     */
    public Rectangle2D.Double rectangle(double longitude, double latitude, double distance,
                                        double longitudeIncrement, double latitudeIncrement) {
        Rectangle2D.Double rec = new Rectangle2D.Double();
        // li is the trial half-width in degrees, bracketed by [min, max]; starting at 180 means a
        // distance longer than half the parallel ends the search at once with the full span.
        double max = 180, min = 0, li = 180;
        // 先算出x坐标(二分查找经度差),y为所在纬度圈的半径
        double y = radius * Math.cos(latitude * RADIAN);
        while (true) {
            // For li in [0, 180], acos(cos(li·RADIAN)) equals li in radians, so this is the arc
            // length of li degrees along the latitude circle of radius y.
            if (y * Math.acos(Math.cos(li * RADIAN)) > distance) {
                max = li;
                li = (min + li) / 2;
            } else {
                if (max - li <= longitudeIncrement) {
                    // When the left edge would pass -180 it is pinned there while the right edge
                    // stays at longitude + li; e.g. longitude -170 and li 20 give x -180 and width
                    // 30.
                    if (longitude - li <= -180) {
                        rec.x = -180;
                        rec.width = longitude + li - rec.x;
                    } else {
                        rec.x = longitude - li;
                        rec.width = longitude + li - rec.x;
                    }
                    break;
                }
                min = li;
                li = (max + li) / 2;
            }
        }
        max = 90;
        min = 0;
        li = 90;
        while (true) {
            // The same bisection for latitude, measured along a meridian whose radius is the
            // sphere radius, bracketed in [0, 90].
            if (radius * Math.acos(Math.cos(li * RADIAN)) > distance) {
                max = li;
                li = (min + li) / 2;
            } else {
                if (max - li <= latitudeIncrement) {
                    // Only the lower edge is clamped at -90; the height still reaches latitude +
                    // li.
                    rec.y = Math.max(latitude - li, -90);
                    rec.height = latitude + li - rec.y;
                    break;
                }
                min = li;
                li = (max + li) / 2;
            }
        }
        return rec;
    }

    /**
     * @param longitude  经度
     * @param latitude   纬度
     * @param distance   距离
     * @return 以当前坐标为中心，distance为半径的地理矩形
     */
    public Rectangle2D.Double rectangle(double longitude, double latitude, double distance) {
        // Defaults stop the longitude search at 1e-5 degrees and the latitude search at 5e-6
        // degrees.
        return rectangle(longitude, latitude, distance, 1e-5, 5e-6);
    }

}
