/*
 * Holds the inputs for invoking a piece of logic: its id, a MobileDictionary of named argument
 * values, a debugger plug-in, output and save modes, data source and column ids, and a tree of
 * AcpDataNode row sets. put and setParamDefaultValue create the argument dictionary lazily, so
 * getLogicArgument returns null until one of them or setLogicArgument has run. put writes a value
 * outright. setParamDefaultValue first resolves "@@" references against values already present,
 * converts by a DataValueType code, and fills only keys still missing.
 */
package cn.fenrovex.agp.service.model.dsinterface;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.data.MobileList;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.core.paramer.ExpressHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.service.model.logicservice.ILogicPlugIn;

import com.alibaba.fastjson.JSON;

public class InvokeLogicArgument {
	/**
	 * 输入参数
	 */
	private String logicId;
	/**
	 * Shared by put, setParamDefaultValue and setLogicArgument; setLogicArgument replaces the
	 * whole dictionary, including defaults already filled in.
	 */
	private MobileDictionary logicArgument;
	private ILogicPlugIn debugger;
	private String outputMode;
	private AcpDataNode dataNode;
	private String dsId;
	private String colId;
	private String saveMode;

	public void setParamDefaultValue(String key, String value, int paramType) {
		if (value == null)
			return;
		if (logicArgument == null)
			logicArgument = new MobileDictionary();
		if (value.toString().contains("@@")) {
			Object elValue = null;
			if (value.toString().endsWith("@@"))
				elValue = logicArgument.get(value.replace("@@", ""));
			else
				elValue = ExpressHelper.replaceCommand(logicArgument, value);
			// putIfAbsent, under the usual Map contract, keeps a value already set for key, so an
			// argument supplied earlier wins over the default.
			logicArgument.putIfAbsent(key, convertValue(elValue, paramType));
		} else
			logicArgument.putIfAbsent(key, convertValue(value, paramType));

	}

	/**
	 * Converts by the code in type: Double to a double, Date and DateTime to a date, JSON through
	 * Convert.toObj with fastjson's JSON class unless null, and XML and every other code, Int
	 * included, to a string. An unknown code counts as String.
	 */
	Object convertValue(Object value, int type) {
		DataValueType paramType = DataValueType.valueTypeOf(type);
		switch (paramType) {
		case Double:
			return Convert.toDouble(value);
		case Date:
		case DateTime:
			return Convert.toDate(value);
		case XML:
			return Convert.toString(value);
		case JSON:
			return value == null ? value : Convert.toObj(value, JSON.class);
		default:
			return Convert.toString(value);
		}
	}

	/**
	 * Overwrites any existing value for key and returns this so calls can be chained.
	 */
	public InvokeLogicArgument put(String key, Object value) {
		if (logicArgument == null)
			logicArgument = new MobileDictionary();
		logicArgument.put(key, value);
		return this;
	}

	/**
	 * One node of a tree: childs holds nested nodes, and four lists hold rows as dictionaries,
	 * split into all, added, updated and deleted items.
	 */
	public static class AcpDataNode extends StructalEntity {
		private String resId;
		private String keyFieldName;
		private MobileDictionary childCols;
		private MobileList<AcpDataNode> childs;
		private MobileList<MobileDictionary> allItems;
		private MobileList<MobileDictionary> addItems;
		private MobileList<MobileDictionary> updateItems;
		private MobileList<MobileDictionary> deleteItems;

		public String getResId() {
			return this.resId;
		}

		public String getKeyFieldName() {
			return this.keyFieldName;
		}

		public MobileDictionary getChildCols() {
			return this.childCols;
		}

		public MobileList<AcpDataNode> getChilds() {
			return this.childs;
		}

		public MobileList<MobileDictionary> getAllItems() {
			return this.allItems;
		}

		public MobileList<MobileDictionary> getAddItems() {
			return this.addItems;
		}

		public MobileList<MobileDictionary> getUpdateItems() {
			return this.updateItems;
		}

		public MobileList<MobileDictionary> getDeleteItems() {
			return this.deleteItems;
		}

		public void setResId(String resId) {
			this.resId = resId;
		}

		public void setKeyFieldName(String keyFieldName) {
			this.keyFieldName = keyFieldName;
		}

		public void setChildCols(MobileDictionary childCols) {
			this.childCols = childCols;
		}

		public void setChilds(MobileList<AcpDataNode> childs) {
			this.childs = childs;
		}

		public void setAllItems(MobileList<MobileDictionary> allItems) {
			this.allItems = allItems;
		}

		public void setAddItems(MobileList<MobileDictionary> addItems) {
			this.addItems = addItems;
		}

		public void setUpdateItems(MobileList<MobileDictionary> updateItems) {
			this.updateItems = updateItems;
		}

		public void setDeleteItems(MobileList<MobileDictionary> deleteItems) {
			this.deleteItems = deleteItems;
		}
	}

	public String getLogicId() {
		return this.logicId;
	}

	public MobileDictionary getLogicArgument() {
		return this.logicArgument;
	}

	public ILogicPlugIn getDebugger() {
		return this.debugger;
	}

	public String getOutputMode() {
		return this.outputMode;
	}

	public AcpDataNode getDataNode() {
		return this.dataNode;
	}

	public String getDsId() {
		return this.dsId;
	}

	public String getColId() {
		return this.colId;
	}

	public String getSaveMode() {
		return this.saveMode;
	}

	public void setLogicId(String logicId) {
		this.logicId = logicId;
	}

	public void setLogicArgument(MobileDictionary logicArgument) {
		this.logicArgument = logicArgument;
	}

	public void setDebugger(ILogicPlugIn debugger) {
		this.debugger = debugger;
	}

	public void setOutputMode(String outputMode) {
		this.outputMode = outputMode;
	}

	public void setDataNode(AcpDataNode dataNode) {
		this.dataNode = dataNode;
	}

	public void setDsId(String dsId) {
		this.dsId = dsId;
	}

	public void setColId(String colId) {
		this.colId = colId;
	}

	public void setSaveMode(String saveMode) {
		this.saveMode = saveMode;
	}

}
