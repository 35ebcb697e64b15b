/*
 * A list of TreeLocResultItem entries returned by a tree lookup.
 */
package cn.fenrovex.agp.service.model.tree;

import cn.fenrovex.agp.platform.core.data.EntityList;

public class TreeLocResult extends EntityList<TreeLocResultItem> {
	private static final long serialVersionUID = 1L;
}
