/*
 * Declares topology operations that all take a TopoFetchArgument: fetching, laying out, exporting
 * to a file and deleting stored location data.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.service.model.doc.FileResult;
import cn.fenrovex.agp.service.model.top.TopoFetchArgument;
import cn.fenrovex.agp.service.model.top.TopoFetchResult;

public interface TopoService {

	TopoFetchResult topoFetch(TopoFetchArgument arg);

	/**
	 * Returns the export as a FileResult, not as topology data.
	 */
	FileResult      topoToVdx(TopoFetchArgument arg);

	MobileBoolean   deleteLocationData(TopoFetchArgument args);

	TopoFetchResult topoLayout(TopoFetchArgument args);

}
