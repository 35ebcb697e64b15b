package cn.fenrovex.agp.service.model.video;

/**
 * Selects the media to load.
 */
public class LoadMediaArgument {
}
