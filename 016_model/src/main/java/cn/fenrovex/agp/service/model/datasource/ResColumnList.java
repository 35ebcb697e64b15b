/*
 * Named list type that holds a data dictionary's column definitions.
 */
package cn.fenrovex.agp.service.model.datasource;

import java.util.ArrayList;

public class ResColumnList extends ArrayList<ResDictField> {

	private static final long serialVersionUID = 1L;
}
