package cn.fenrovex.agp.service.model.map;

/**
 * 数据库字段定义，0 表示矢量瓦片，1表示 矢量, 2表示 栅格
 */
public class LayerType {

    public static Integer VectorTile = 0;
    public static Integer Vector = 1;
    public static Integer Tile = 2;
}
