/*
 * Adds one String filterGeo to SpatialQueryArgument, stored and returned unchanged by plain
 * accessors.
 */
package cn.fenrovex.agp.service.model.map;

public class RangeSpatialQueryArgument extends SpatialQueryArgument {
    private String  filterGeo;
    public void  setFilterGeo(String filterGeo)
    {
        this.filterGeo=filterGeo;
    }

    public String  getFilterGeo()
    {
        return filterGeo;
    }
}
