/*
 * Declares tree operations: locating a node, searching, and loading tree data as a SysUITreeNode.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.service.model.tree.SysUITreeNode;
import cn.fenrovex.agp.service.model.tree.TreeLocArgument;
import cn.fenrovex.agp.service.model.tree.TreeLocResult;
import cn.fenrovex.agp.service.model.tree.TreeSearchArgument;
import cn.fenrovex.agp.service.model.tree.TreeSearchResult;

/**
 * 树定位
 */
public interface TreeService {

    //树定位
    TreeLocResult treeLocate(TreeLocArgument locArgument);

    //树搜索
    TreeSearchResult treeSearch(TreeSearchArgument searchArgument);

    /**
     * Takes the same argument type as treeLocate but returns one SysUITreeNode instead of a locate
     * result.
     */
    SysUITreeNode loadAllData(TreeLocArgument argument);

}
