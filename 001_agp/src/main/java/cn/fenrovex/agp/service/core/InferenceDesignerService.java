/*
 * Declares the inference designer operations: reading a definition, shapes, connections and rules,
 * and changing properties or saving shapes and connections, each with its own argument type. Calls
 * that change data return an Integer, while reads return result objects, a Connection, or a list
 * of ListItem.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.service.model.inference.graph.Connection;
import cn.fenrovex.agp.service.model.inference.service.ChangePropertyArg;
import cn.fenrovex.agp.service.model.inference.service.GetConnectionArg;
import cn.fenrovex.agp.service.model.inference.service.GetDefinitionArg;
import cn.fenrovex.agp.service.model.inference.service.GetDefinitionResult;
import cn.fenrovex.agp.service.model.inference.service.GetRulesArg;
import cn.fenrovex.agp.service.model.inference.service.GetShapeArg;
import cn.fenrovex.agp.service.model.inference.service.GetShapeResult;
import cn.fenrovex.agp.service.model.inference.service.ListItem;
import cn.fenrovex.agp.service.model.inference.service.SaveConnectionArg;
import cn.fenrovex.agp.service.model.inference.service.SaveShapeArg;

import java.util.List;

public interface InferenceDesignerService {

    GetDefinitionResult getDefinition(GetDefinitionArg arg);

    Integer changeProperty(ChangePropertyArg arg);

    GetShapeResult getShape(GetShapeArg arg);

    Connection getConnection(GetConnectionArg arg);

    Integer saveShape(SaveShapeArg arg);

    Integer saveConnection(SaveConnectionArg arg);

    List<ListItem> getRules(GetRulesArg arg);
}
