/*
 * Maps type codes held as strings to value types. Both lookups fall back to String, so an unknown,
 * absent or null code never fails.
 */
package cn.fenrovex.agp.service.model.dsinterface;

public enum DataValueType {
	String("0"),
	XML("3"),
	JSON("4"),
	Struct("5"),
	DataSource("6"),
	Int("7"),
	FileStream("8"),
	Double("9"),
	DateTime("12"),
	Date("13"),
	Time("14"),
	Binary("15"),
	BigText("16"),
	Geometry("17");

	private String value;

	private DataValueType(String value) {
		this.value = value;
	}

	public static DataValueType valueTypeOf(String valueType) {
		for (DataValueType value : DataValueType.values()) {
			if (value.value.equals(valueType)) {
				return value;
			}
		}
		return String;
	}

	/**
	 * Converts through toString, e.g. 7 becomes "7" and matches Int, while 10 finds no constant
	 * and yields String.
	 */
	public static DataValueType valueTypeOf(Integer valueType) {
		if (valueType == null) {
			return String;
		} else {
			return valueTypeOf(valueType.toString());
		}
	}

	public String getValue() {
		return value;
	}
}
