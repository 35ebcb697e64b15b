/*
 * Holds only a package-private layerFilter map, with no accessors.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.Map;

public class RamSpaticlQueryArgument {
    Map<String,Object> layerFilter;

}
