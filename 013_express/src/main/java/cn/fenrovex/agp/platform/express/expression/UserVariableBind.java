/*
 * Parses an @@...@@ placeholder into the parts a calculation context needs to look up a bound
 * value, and renders it as a variable name when formatted. Construction or setName runs
 * initFromNameAndIndex, which fills src, varName, parameterName, nameRange, nameFunc and the
 * prefix settings. getUnderlingValue later passes those parsed parts to context.resolve. The same
 * object also serves as a from-item and as a variable parameter.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.core.paramer.VariableParameter;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.Utils.StringUtils;
import cn.fenrovex.agp.platform.express.ValueNodeExpress;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;
import cn.fenrovex.agp.platform.express.statement.select.FromItem;
import cn.fenrovex.agp.platform.express.statement.select.FromItemVisitor;
import cn.fenrovex.agp.platform.express.statement.select.Pivot;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserVariableBind
		extends ASTNodeAccessImpl
		implements Expression, FromItem, ValueNodeExpress, VariableParameter {

	/**
	 * Two @@ markers enclose zero or more bracketed prefix sections and then a field. When
	 * brackets repeat, only the last captured prefix is kept. The field starts with a letter,
	 * digit, underscore or a character from the extra range, and may contain dots.
	 */
	public static final String regExpress = "@@\\s*(\\[(?<prefix>[a-zA-Z_0-9\u4E00-\u9FA5.,=;\\- ]*)\\])*\\s*(?<field>[a-zA-Z_0-9\u4E00-\u9FA5][a-zA-Z_0-9\u4E00-\u9FA5.]*\\s*)@@";
	final static Pattern pattern = Pattern.compile(regExpress);

	public UserVariableBind() {
	}

	public UserVariableBind(String name, int stringIndex) {
		this.initFromNameAndIndex(name, stringIndex);
	}

	private String name;

	/**
	 * Set only through enableQuote; nothing here clears it.
	 */
	private boolean enableQuote;

	private String src;

	private String varName;

	private String parameterName;

	/** 指定函数 */
	private String nameFunc;

	private boolean allowParaQuery;

	/**
	 * Position used to build varName. It is kept as passed in, because the increment in
	 * initFromNameAndIndex changes only the parameter.
	 */
	private int stringIndex;

	private String[] nameRange;

	private String prefix;

	private String[] prefixRange;

	private Class<?> dataType;

	private Object nullValue;

	public String getSrc() {
		return src;
	}

	public int getIndex() {
		return 0;
	}

	public Class<?> getType() {
		return dataType;
	}

	public boolean isNameRangeEmpty() {
		return (nameRange == null || nameRange.length <= 0);
	}

	public boolean isPrefixRangeEmpty() {
		return (prefixRange == null || prefixRange.length <= 0);
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getNameFunc() {
		return nameFunc;
	}

	public void setNameFunc(String nameFunc) {
		this.nameFunc = nameFunc;
	}

	public boolean isAllowParaQuery() {
		return allowParaQuery;
	}

	public void setAllowParaQuery(boolean allowParaQuery) {
		this.allowParaQuery = allowParaQuery;
	}

	public String[] getNameRange() {
		return nameRange;
	}

	public void setNameRange(String[] nameRange) {
		this.nameRange = nameRange;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String[] getPrefixRange() {
		return prefixRange;
	}

	public void setPrefixRange(String[] prefixRange) {
		this.prefixRange = prefixRange;
	}

	public Class<?> getDataType() {
		return dataType;
	}

	public void setDataType(Class<?> dataType) {
		this.dataType = dataType;
	}

	public Object getNullValue() {
		return nullValue;
	}

	public void setNullValue(Object nullValue) {
		this.nullValue = nullValue;
	}

	public String getName() {
		return name;
	}

	public String getSampleName() {
		return parameterName;
	}

	public void setName(String name, int stringIndex) {
		this.name = name;
		this.initFromNameAndIndex(name, stringIndex);
	}

	protected void initFromNameAndIndex(String name, int stringIndex) {
		// These two names get .EIDS appended before parsing: "@@[U]ADMINDEPARTS@@" becomes
		// "@@[U]ADMINDEPARTS.EIDS@@", which parses to prefix U, nameFunc EIDS and parameterName
		// ADMINDEPARTS.
		if ("@@[U]ADMINDEPARTS@@".equals(name) || "@@[U]AIDDEPARTS@@".equals(name)) {
			name = name.substring(0, name.lastIndexOf("@@")) + ".EIDS@@";
		}
		this.name = name;
		this.stringIndex = stringIndex;
		Matcher m = pattern.matcher(name);
		// Without a match, every parsed field keeps its previous value and only name and
		// stringIndex are updated.
		if (m.find()) {
			String prefix = m.group("prefix");
			String field = m.group("field");
			if (StringUtils.isEmptyOrBlank(field)) {
				return;
			}
			this.src = m.group().trim();
			// For stringIndex 3 this yields "a3_", the fallback name that format emits when the
			// formatter supplies none.
			this.varName = "a" + stringIndex++ + "_";
			int pos = 0;
			// The segment after the last dot becomes the parameter name and the dotted path before
			// it becomes nameRange, unless that segment is EIDS or DIDS.
			pos = field.lastIndexOf('.');
			if (0 > pos) {
				this.parameterName = field;
			} else {
				String last = field.substring(pos + 1).trim();
				switch (last) {
					// These suffixes become nameFunc and are stripped, and the remainder is split
					// again. For example, "A.B.DEPT.EIDS" gives nameFunc EIDS, parameterName DEPT
					// and nameRange [A, B], and sets allowParaQuery to false.
					case "EIDS":
					case "DIDS": {
						this.nameFunc = last;
						field = field.substring(0, pos);
						pos = field.lastIndexOf('.');
						this.allowParaQuery = false;
						if (0 > pos) {
							this.parameterName = field;
						} else {
							this.parameterName = field.substring(pos + 1).trim();
							// Spaces are removed before splitting, so "A . B" yields [A, B].
							this.nameRange = field.substring(0, pos).replace(" ", "").split("\\.");
						}
						break;
					}
					default: {
						// For field "X.Y.Z " this gives parameterName Z and nameRange [X, Y]; the
						// trailing spaces the pattern allowed are trimmed.
						this.parameterName = field.substring(pos + 1).trim();
						this.nameRange = field.substring(0, pos).replace(" ", "").split("\\.");
					}
				}
			}

			if (!StringUtils.isEmptyOrBlank(prefix)) {
				// Prefix items are separated by semicolons and handled in order, so a later item
				// overwrites what an earlier one set.
				String[] ims = prefix.trim().split(";");
				for (String im : ims) {
					pos = im.indexOf("=");
					// An item with no '=', or with '=' as its first character, is read as a path:
					// "U.A.B" sets prefix U and prefixRange [A, B], with the prefix upper-cased.
					if (0 >= pos) {
						pos = im.indexOf('.');
						if (0 > pos) {
							this.prefix = im.toUpperCase();
						} else {
							this.prefix = im.substring(0, pos).trim().toUpperCase();
							this.prefixRange = im.substring(pos + 1).replace(" ", "").split("\\.");
						}
						continue;
					}
					// Keys are compared in lower case, so DTYPE=INT and dtype=INT behave the same.
					String key = im.substring(0, pos).trim().toLowerCase();
					String value = StringUtils.trimStartAndEnd(im.substring(pos + 1).trim(), '.');
					if (!StringUtils.isEmptyOrBlank(key)) {
						switch (key) {
							case "path": {
								// A path=... item is split into prefix and prefixRange exactly
								// like a bare path item.
								pos = value.indexOf('.');
								if (0 > pos) {
									this.prefix = value.toUpperCase();
								} else {
									this.prefix = value.substring(0, pos).trim().toUpperCase();
									this.prefixRange = value.substring(pos + 1).replace(" ", "").split("\\.");
								}
								break;
							}
							case "type": {
								break;
							}
							case "dtype": {
								// Values are matched in upper case; a type name not listed leaves
								// dataType unchanged.
								switch (value.toUpperCase()) {
									case "INT":
										this.dataType = int.class;
										break;
									case "UNIT":
										this.dataType = long.class;
										break;
									case "BYTE":
										this.dataType = char.class;
										break;
									case "SBYTE":
										this.dataType = byte.class;
										break;
									case "SHORT":
										this.dataType = int.class;
										break;
									case "SSHORT":
										this.dataType = short.class;
										break;
									case "LONG":
										this.dataType = Long.class;
										break;
									case "ULONG":
										this.dataType = BigInteger.class;
										break;
									case "DOUBLE":
										this.dataType = Double.class;
										break;
									case "FLOAT":
										this.dataType = Float.class;
										break;
									case "DECIMAL":
										this.dataType = BigDecimal.class;
										break;
									case "STRING":
										this.dataType = String.class;
										break;
									case "DATE":
										this.dataType = Date.class;
										break;
								}

								break;
							}
							case "ifnull": {
								// Kept as the raw string from the prefix, not converted to
								// dataType.
								this.nullValue = value;
								break;
							}
							// key is lower-cased above
							case "allowparaquery": {
								// Only "0" or "false" change the flag; any other value leaves it
								// as it was after field parsing.
								if ("0".equals(value) || "false".equals(value)) {
									this.allowParaQuery = false;
								}
								break;
							}
						}
					}
				}
			}
		}
	}

	public void enableQuote() {
		this.enableQuote = true;
	}

	public boolean isEnableQuote() {
		return this.enableQuote;
	}

	@Override
	public void accept(ExpressionVisitor expressionVisitor) {

	}

	public String toString() {

		// Returns the full placeholder text, including the .EIDS rewrite for the two special
		// names.
		return name;
	}

	@Override
	public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
		return visitor.accept(this, context);
	}

	@Override
	public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
		visitor.preVisit(this, context);
		visitor.postVisit(this, context);
	}

	@Override
	public int getNodeType() {
		return 54;
	}

	@Override
	public void format(ExpressFormat format) {
		if (format.accept(this)) {
			return;
		}

		// A name the formatter maps to this node wins; a blank or null one falls back to the
		// generated varName, such as "a3_".
		String name = format.getUserVarName(this);
		if (StringUtils.isEmptyOrBlank(name)) {
			name = this.varName;
		}

		format.appendVarName(name);
	}

	@Override
	public boolean needBracket() {
		return false;
	}

	@Override
	public void accept(FromItemVisitor fromItemVisitor) {
		fromItemVisitor.visit(this);
	}

	@Override
	public Alias getAlias() {
		return null;
	}

	@Override
	public void setAlias(Alias alias) {
	}

	@Override
	public Pivot getPivot() {
		return null;
	}

	@Override
	public void setPivot(Pivot aggregation) {

	}

	@Override
	public <C extends ExpressCalculateContext> Object getUnderlingValue(C context) {
		// The lookup is delegated entirely to the context, using the parsed prefix, paths,
		// parameter name and function; src and name play no part in it.
		return context.resolve(prefix, prefixRange, this.parameterName, nameRange, nameFunc);
	}

	@Override
	public void setUnderlingValue(Object value) {
	}
}
