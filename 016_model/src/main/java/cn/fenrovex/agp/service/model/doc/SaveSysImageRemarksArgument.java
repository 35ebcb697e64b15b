/*
 * Pairs an image id with the markers to save for it, each marker a free-form dictionary, so one
 * request carries the marks for a single image.
 */
package cn.fenrovex.agp.service.model.doc;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import java.util.List;

public class SaveSysImageRemarksArgument {
    private String imageId;
    private List<MobileDictionary> markers ;

    public String getImageId() {
        return imageId;
    }

    public List<MobileDictionary> getMarkers() {
        return markers;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setMarkers(List<MobileDictionary> markers) {
        this.markers = markers;
    }
}
