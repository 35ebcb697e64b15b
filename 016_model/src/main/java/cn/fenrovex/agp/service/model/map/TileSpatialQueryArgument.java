/*
 * Query argument that adds row and col to whatever SpatialQueryArgument holds; both are boxed,
 * start null, and are set and read with no checks.
 */
package cn.fenrovex.agp.service.model.map;

public class TileSpatialQueryArgument extends SpatialQueryArgument{
    private Integer row;
    private Integer col;
    public void setRow(Integer rowVal){
        this.row = rowVal;      
    }
    public void setCol(Integer colVal){
        this.col = colVal;
    }
    public Integer getRow(){
        return this.row;
    }
    public Integer getCol(){
        return this.col;
    }

}
