/*
 * A list of TreeLocPathItem entries, used as a node's location path.
 */
package cn.fenrovex.agp.service.model.tree;

import cn.fenrovex.agp.platform.core.data.EntityList;

public class TreeLocPath extends EntityList<TreeLocPathItem> {
	private static final long serialVersionUID = 1L;
}
