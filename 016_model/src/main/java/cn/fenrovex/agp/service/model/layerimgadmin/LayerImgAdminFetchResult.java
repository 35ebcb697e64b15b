/*
 * Response holder for a layer image fetch: two MobileDictionary maps and a list of layout objects
 * of unchecked element type, each with a plain getter and setter.
 */
package cn.fenrovex.agp.service.model.layerimgadmin;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import java.util.List;

public class LayerImgAdminFetchResult {

    private MobileDictionary dsDatas;
    /**
     * Wildcard element type, so callers can read the elements only as Object.
     */
    private List<?> layoutObjs;
    private MobileDictionary geobufs;

    public MobileDictionary getDsDatas() {
        return dsDatas;
    }

    public List<?> getLayoutObjs() {
        return layoutObjs;
    }

    public MobileDictionary getGeobufs() {
        return geobufs;
    }

    public void setDsDatas(MobileDictionary dsDatas) {
        this.dsDatas = dsDatas;
    }

    public void setLayoutObjs(List<?> layoutObjs) {
        this.layoutObjs = layoutObjs;
    }

    public void setGeobufs(MobileDictionary geobufs) {
        this.geobufs = geobufs;
    }
}
