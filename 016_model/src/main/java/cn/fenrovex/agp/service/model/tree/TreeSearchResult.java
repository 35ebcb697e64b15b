/*
 * A list of TreeSearchResultItem hits from a tree search.
 */
package cn.fenrovex.agp.service.model.tree;

import cn.fenrovex.agp.platform.core.data.EntityList;

public class TreeSearchResult extends EntityList<TreeSearchResultItem> {
	
	private static final long serialVersionUID = 1L;
	
	
}
