package cn.fenrovex.agp.service.core.logic;

import java.util.Optional;

public interface LogicGeometryBase {

    /**
     * Equatorial radius in metres, used for both projection and distance.
     */
    double EARTH_RADIUS = 6378137 ;//赤道半径(单位m)

    /**
     * 转化为弧度(rad)
     * @param d 度
     * @return 弧度
     */
    default Double toRadians(Double d){
        // A null angle counts as 0.
        return Optional.ofNullable(d).orElse(0.0) / 180 * Math.PI;
    }


    /**
     * 转化为角度
     * @param r 弧度
     * @return 角度
     */
    default Double toAngle(Double r){
        return Optional.ofNullable(r).orElse(0.0) / Math.PI * 180 ;
    }


    /**
     * 经度变x
     * @param x :x为经度
     * @return X坐标轴
     */
    default Double toX(String x){
        return toX(Double.parseDouble(x));
    }


    /**
     * 经度变x
     * @param x :x为经度
     * @return X坐标轴
     */
    default Double toX(Double x){
       return toRadians(x) * EARTH_RADIUS;
    }


    /**
     * 纬度变y
     * @param y :y为纬度
     * @return Y坐标轴
     */
    default Double toY(String y){
        return toY(Double.parseDouble(y));
    }


    /**
     * 纬度变y
     * @param y :y为纬度
     * @return Y坐标轴
     */
    default Double toY(Double y){
        // Mercator projection y = R*ln(tan(45 deg + lat/2)); latitude 0 gives 0. A null y throws
        // on unboxing, and latitudes of ±90 diverge.
        return Math.log(Math.tan((toRadians(45 + y / 2)))) * EARTH_RADIUS;
    }


    /**
     * 获取两点之间的夹角角度
     * @param x0 起点x
     * @param y0 起点y
     * @param x1 终点x
     * @param y1 终点y
     * @return 角度值,以正X轴为0,逆时针旋转,取值0到360度
     */
    default Double getAngle(Double x0,Double y0,Double x1,Double y1){
        x0 = x0==null?0.0:x0;
        y0 = y0==null?0.0:y0;
        x1 = x1==null?0.0:x1;
        y1 = y1==null?0.0:y1;

        // Identical points have no direction and return 0.
        if(x0.equals(x1) && y0.equals(y1)){
            return 0.0;
        }
        Double angle = toAngle(Math.atan2(y1 - y0,x1 - x0));
        if (angle < 0){
            // atan2 gives -180..180, so negative results shift into 0..360: -90 becomes 270.
            angle = angle + 360;
        }
        return angle;
    }


    /**
     * 获取两个空间点的距离
     * @param x0 点1x轴坐标
     * @param y0 点1y轴坐标
     * @param x1 点2x轴坐标
     * @param y1 点2y轴坐标
     * @return
     */
    default Double getDistance(Double x0,Double y0,Double x1,Double y1){
        // Spherical law of cosines, with x as longitude and y as latitude in degrees, giving
        // metres on the equatorial-radius sphere.
        return EARTH_RADIUS * Math.acos(Math.min(1.0, Math.max(-1.0, Math.cos(toRadians(x0) - toRadians(x1)) * Math.cos(toRadians(y0))
                * Math.cos(toRadians(y1)) + Math.sin(toRadians(y0)) * Math.sin(toRadians(y1)))));
    }
}
