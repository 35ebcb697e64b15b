/*
 * Holds the transform applied to a grouped (combined) object: translation, scale, a centre point,
 * a rotation and a mirror flag. Every field is public and also has a getter and setter, so callers
 * may read or write either way.
 */
package cn.fenrovex.agp.service.model.vector;

/**
* 组合对象的变换数据类
*/
public class VectorTransData
{
    public double getTransX() {
        return TransX;
    }
    public double getTransY() {
        return TransY;
    }
    public double getScaleX() {
        return ScaleX;
    }
    public double getScaleY() {
        return ScaleY;
    }
    public PointInfo getCenter() {
        return Center;
    }
    public RotationInfo getRotation() {
        return Rotation;
    }
    public boolean isIsMirror() {
        return IsMirror;
    }
    public void setTransX(double tempVar) {
        TransX = tempVar;
    }

    public void setTransY(double tempVar) {
        TransY = tempVar;
    }

    public void setScaleX(double tempVar) {
        ScaleX = tempVar;
    }

    public void setScaleY(double tempVar) {
        ScaleY = tempVar;
    }

    public void setCenter(PointInfo tempVar) {
        Center = tempVar;
    }

    public void setRotation(RotationInfo tempVar) {
        Rotation = tempVar;
    }

    public void setIsMirror(boolean tempVar) {
        IsMirror = tempVar;
    }

    /**
    空间改变值
    */

    public double TransX;


    public double TransY;


    /**
     * ScaleX and ScaleY start at the Java default of 0.0, not 1, so a transform whose scale is
     * never set carries zero scale values.
     */
    public double ScaleX;


    public double ScaleY;


    public PointInfo Center;


    public RotationInfo Rotation;


    /**
     * Defaults to false, so an unset transform is not mirrored.
     */
    public boolean IsMirror = false;
}
