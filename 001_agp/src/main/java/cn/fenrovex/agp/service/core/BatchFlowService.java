/*
 * Declares the batch-flow operations load, start and submit, all three returning LoadResult so
 * callers handle each step's reply the same way.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.service.model.batchflow.service.LoadArg;
import cn.fenrovex.agp.service.model.batchflow.service.LoadResult;
import cn.fenrovex.agp.service.model.batchflow.service.StartArg;
import cn.fenrovex.agp.service.model.batchflow.service.SubmitArg;

/**
 * 批处理服务定义
 */
public interface BatchFlowService {

     LoadResult load(LoadArg arg);

    LoadResult start(StartArg arg);

    LoadResult submit(SubmitArg arg);

}
