/*
 * Declares the operations of a batch-flow designer: reading a flow definition, a single shape or a
 * connection, changing a property, saving shapes and connections, and listing rules. Each method
 * takes one argument object and returns a result object, an Integer or a list, so storage and
 * validation rest with implementations.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.service.model.batchflow.graph.Connection;
import cn.fenrovex.agp.service.model.batchflow.service.ChangePropertyArg;
import cn.fenrovex.agp.service.model.batchflow.service.GetConnectionArg;
import cn.fenrovex.agp.service.model.batchflow.service.GetDefinitionArg;
import cn.fenrovex.agp.service.model.batchflow.service.GetDefinitionResult;
import cn.fenrovex.agp.service.model.batchflow.service.GetRulesArg;
import cn.fenrovex.agp.service.model.batchflow.service.GetShapeArg;
import cn.fenrovex.agp.service.model.batchflow.service.GetShapeResult;
import cn.fenrovex.agp.service.model.batchflow.service.ListItem;
import cn.fenrovex.agp.service.model.batchflow.service.SaveConnectionArg;
import cn.fenrovex.agp.service.model.batchflow.service.SaveShapeArg;

import java.util.List;

/**
 * 流程设计器
 */
public interface BatchFlowDesignerService {

    GetDefinitionResult getDefinition(GetDefinitionArg arg);

    Integer changeProperty(ChangePropertyArg arg);

    GetShapeResult getShape(GetShapeArg arg);

    Connection getConnection(GetConnectionArg arg);

    Integer saveShape(SaveShapeArg arg);

    Integer saveConnection(SaveConnectionArg arg);

    List<ListItem> getRules(GetRulesArg arg);

}
