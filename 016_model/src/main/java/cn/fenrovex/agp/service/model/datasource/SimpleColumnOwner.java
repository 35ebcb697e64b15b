/*
 * Provides a minimal in-memory column owner. addColumn builds SimpleColumn entries from a name,
 * relation and relation id, optionally with an expression, and appends them in call order to the
 * list that getColumns returns. Storage name, view name, prefix and resource id all return null.
 * SimpleColumn likewise answers every dictionary lookup with null or false, so nothing here is
 * backed by a data dictionary.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.ColumnRelation;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;

import java.util.ArrayList;
import java.util.List;

public class SimpleColumnOwner implements IColumnInfoOwner {
	List<IColumnInfo> columns = new ArrayList<IColumnInfo>();
	@Override
	public List<IColumnInfo> getColumns() {
		return columns;
	}
	public void addColumn(String columnName, ColumnRelation  relation, String  relationId) {
		SimpleColumn column = new SimpleColumn();
		column.setColumnName(columnName);
		column.setRelation(relation);
		column.setRelationId(relationId);
		columns.add(column);
	}
	
	public void addColumn(String columnName, ColumnRelation  relation, String  relationId, String express) {
		SimpleColumn column = new SimpleColumn();
		column.setColumnName(columnName);
		column.setRelation(relation);
		column.setRelationId(relationId);
		column.setColumnExpress(express);
		columns.add(column);
	}
	
	public String getStorageName() {
		return null;
	}
	
	
	public String getViewName() {
		return null;
	}


	public String getStoragePrefix() {
		return null;
	}
	
	@Override
	public String getResId() {
		return null;
	}

	/**
	 * BaseColumn with no owner or dictionary; display-related checks report false or null.
	 */
	public static class SimpleColumn extends BaseColumn {

		private static final long serialVersionUID = 1L;

		public Integer getIsalways() {
			return null;
		}


		public IColumnInfo getColumnInfo(String columnName) {
			return null;
		}


		public boolean isDisplayColumn() {
			return false;
		}


		public String getDisplayColumnName() {
			return null;
		}


		public IColumnInfoOwner getColumnOwner() {
			return null;
		}
		
	}



}
