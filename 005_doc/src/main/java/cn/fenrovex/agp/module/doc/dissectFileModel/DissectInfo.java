/*
 * Describes which main-table record to read: the table name, the names of its key and name
 * columns, and the key value to match. DocAnalyzeUtils fills these before it calls queryMainTbObj,
 * and the object can also carry a name value.
 */
package cn.fenrovex.agp.module.doc.dissectFileModel;

public class DissectInfo {
	private String tableName;
	private String keyField;
	private String nameField;
	private String keyValue;
	private String NameValue;
	
	public String getTableName() {
		return tableName;
	}
	public String getKeyField() {
		return keyField;
	}
	public String getNameField() {
		return nameField;
	}
	public String getKeyValue() {
		return keyValue;
	}
	public String getNameValue() {
		return NameValue;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public void setKeyField(String keyField) {
		this.keyField = keyField;
	}
	public void setNameField(String nameField) {
		this.nameField = nameField;
	}
	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}
	public void setNameValue(String NameValue) {
		this.NameValue = NameValue;
	}
        
    
}
