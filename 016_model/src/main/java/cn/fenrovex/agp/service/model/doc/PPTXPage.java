/*
 * Groups the slides taken from one presentation with its original file name and a uuid.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.List;

public class PPTXPage {
    private String originFileName;
    private String uuid;
    private List<PPTXSlide> pptxSlides;

    public String getOriginFileName() {
        return originFileName;
    }

    public String getUuid() {
        return uuid;
    }

    public List<PPTXSlide> getPptxSlides() {
        return pptxSlides;
    }

    public void setOriginFileName(String originFileName) {
        this.originFileName = originFileName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPptxSlides(List<PPTXSlide> pptxSlides) {
        this.pptxSlides = pptxSlides;
    }

    /**
     * This is the only constructor, so every instance needs all three values up front. The slide
     * list is stored as passed, not copied, so later changes to that list show through
     * getPptxSlides.
     */
    public PPTXPage(String originFileName, String uuid,
                    List<PPTXSlide> pptxSlides) {
        this.originFileName = originFileName;
        this.uuid = uuid;
        this.pptxSlides = pptxSlides;
    }

}
