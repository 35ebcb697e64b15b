/*
 * Extends SpatialQueryArgument with the bounding rectangle of a feature table and the list of
 * tiles still waiting to be drawn again. The four bounds are primitive doubles, so an unset bound
 * reads 0.0 rather than null.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.List;

public class BackDrawArg extends SpatialQueryArgument{
    private double ftExtMinX;	//Number类型，fcResLayer对应的FT的外接矩形
    private double ftExtMaxX;
    private double ftExtMinY;
    private double ftExtMaxY;
    /**
     * Field name starts with a capital letter; its accessors are still getBdTiles and setBdTiles,
     * and the setter assigns it without this.
     */
    private List<BdTitle> BdTiles; 	//BdTitle[]类型，等待回补的瓦片块。

    public double getFtExtMinX() {
        return ftExtMinX;
    }

    public double getFtExtMaxX() {
        return ftExtMaxX;
    }

    public double getFtExtMinY() {
        return ftExtMinY;
    }

    public double getFtExtMaxY() {
        return ftExtMaxY;
    }

    public List<BdTitle> getBdTiles() {
        return BdTiles;
    }

    public void setFtExtMinX(double ftExtMinX) {
        this.ftExtMinX = ftExtMinX;
    }

    public void setFtExtMaxX(double ftExtMaxX) {
        this.ftExtMaxX = ftExtMaxX;
    }

    public void setFtExtMinY(double ftExtMinY) {
        this.ftExtMinY = ftExtMinY;
    }

    public void setFtExtMaxY(double ftExtMaxY) {
        this.ftExtMaxY = ftExtMaxY;
    }

    public void setBdTiles(List<BdTitle> bdTiles) {
        BdTiles = bdTiles;
    }
}
