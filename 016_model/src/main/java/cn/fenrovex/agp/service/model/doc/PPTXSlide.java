package cn.fenrovex.agp.service.model.doc;

import java.net.URL;

/**
 * One slide rendered to an image file, located by its URL.
 */
public class PPTXSlide {
    private URL url;

    /**
     * The URL is fixed at construction; there is no setter.
     */
    public PPTXSlide(URL url) {
        this.url = url;
    }

    public URL getUrl() {
        return url;
    }
}
