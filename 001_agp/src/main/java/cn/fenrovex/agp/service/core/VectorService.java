/*
 * Declares vector graph operations, found by type through ContextManager: loading graphs, loading
 * user templates, exporting to Visio, running a procedure and caching images. Every method takes a
 * VectorDataArgument except the deprecated position save.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.doc.FileResult;
import cn.fenrovex.agp.service.model.vector.SaveVectorPositionArgument;
import cn.fenrovex.agp.service.model.vector.VectorDataArgument;
import cn.fenrovex.agp.service.model.vector.VectorDataResult;

import java.util.List;

public interface VectorService  {
	static VectorService instance(){
		return ContextManager.find(VectorService.class);
	}

	VectorDataResult      loadGraph(VectorDataArgument arg);
    VectorDataResult 	 loadGraphById(VectorDataArgument args); //按指定id提取下级
	@Deprecated
	MobileBoolean         saveGraphPosition(SaveVectorPositionArgument args);
	/**
	 * Returns a raw List, so the compiler does not check its element type.
	 */
	List                  loadUserTpl(VectorDataArgument args);
	FileResult            vectorToVisio(VectorDataArgument arg);
    MobileBoolean execProc(VectorDataArgument args);
	/**
	 *缓存拓扑数据
	 */
	MobileBoolean         cacheVectorImage(VectorDataArgument arg);


}
