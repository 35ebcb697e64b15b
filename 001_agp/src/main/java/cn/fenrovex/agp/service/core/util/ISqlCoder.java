/*
 * Builds database-specific SQL fragments and string templates for three jobs: paging, converting a
 * column to text, and turning a comma-separated cell of keys or status codes into a
 * comma-separated display string. Callers go through SimpleSqlCoder, which maps the vendor code to
 * a new dialect coder on every call and forwards the same arguments. The dialect coders keep no
 * state and never read the vendor code they receive. ASqlCoder holds the default output in SQL
 * Server style (STUFF and FOR XML PATH). Each dialect overrides only the pieces whose syntax
 * differs, and SqliteCoder builds on the MySQL coder.
 */
package cn.fenrovex.agp.service.core.util;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.function.Function;

public interface ISqlCoder {

	/**
	 * Returns a new dispatcher each time; it has no fields, so any instance behaves the same.
	 */
	public static ISqlCoder instance() {
		return new SimpleSqlCoder();
	}

	/**
	 * Returns a two-stage template: the key names are filled in now, and each placeholder written
	 * as %%N$s survives as %N$s for a later String.format to fill.
	 */
	String getRowNumSqlFormat(int dbVendor, String keyFieldName, String keyFieldHolder, boolean isGroup);

	String getRowNumSqlFormatNoPage(int dbVendor, String keyFieldName, String keyFieldHolder, boolean isGroup);

	String convertToStringPart(int dbVendor, String fieldPart);

	/**
	 * 同一cell中多key字段的外键关系,eg: "2,4"
	 * 
	 * @param fieldPart
	 * @param relatedTable
	 * @param keyField
	 * @param displayField
	 */
	public String buildMultiFKDisplayPart(int dbVendor, String fieldPart, String relatedTable, String keyField, String displayField);

	/**
	 * 同一cell中多状态值,eg: "pending,shipped"
	 * 
	 * @param fieldPart
	 * @param getStatusCaseWhenPart
	 */
	public String buildMultiStatusDisplayPart(int dbVendor, String fieldPart, Function<String, String> getStatusCaseWhenPart);

	/**
	 * Same as buildMultiFKDisplayPart, but with extFitler ANDed into the lookup's WHERE; every
	 * dialect falls back to the unfiltered form when the filter is empty (Oracle: blank).
	 */
	public String buildMutiFKDisplayPart(int dbVendor, String fieldPart, String relatedTable, String keyField, String displayField,
			String extFitler);

	class SimpleSqlCoder implements ISqlCoder {

		// dbVendor: 2 = Oracle, 3 = SQL Server, 1 = MySQL, 6 = SQLite, 13 = PostgreSQL
		private ISqlCoder getSqlCoder(int dbVendor) {
			if (dbVendor == IDB.VendorType.Oracle) {
				return new OracleSqlCoder();
			} else if (dbVendor == IDB.VendorType.SqlServer) {
				return new SqlServerSqlCoder();
			} else if (dbVendor == IDB.VendorType.MySql) {
				return new MySqlSqlCoder();
			} else if (dbVendor == IDB.VendorType.SQLite) {
				return new SqliteCoder();
			} else if (dbVendor == IDB.VendorType.PostgreSQL) {
				return new PostgreSQLCoder();
			}
			// Any code not matched above gets the MySQL dialect rather than an error.
			return new MySqlSqlCoder();
		}

		public String getRowNumSqlFormat(int dbVendor, String keyFieldName, String keyFieldHolder, boolean isGroup) {

			ISqlCoder sqlCoder = getSqlCoder(dbVendor);
			return sqlCoder.getRowNumSqlFormat(dbVendor, keyFieldName, keyFieldHolder, isGroup);
		}

		public String getRowNumSqlFormatNoPage(int dbVendor, String keyFieldName, String keyFieldHolder, boolean isGroup) {
			ISqlCoder sqlCoder = getSqlCoder(dbVendor);
			return sqlCoder.getRowNumSqlFormatNoPage(dbVendor, keyFieldName, keyFieldHolder, isGroup);
		}

		public String convertToStringPart(int dbVendor, String fieldPart) {
			ISqlCoder sqlCoder = getSqlCoder(dbVendor);
			return sqlCoder.convertToStringPart(dbVendor, fieldPart);
		}

		public String buildMultiFKDisplayPart(int dbVendor, String fieldPart, String relatedTable, String keyField, String displayField) {

			ISqlCoder sqlCoder = getSqlCoder(dbVendor);
			return sqlCoder.buildMultiFKDisplayPart(dbVendor, fieldPart, relatedTable, keyField, displayField);
		}

		public String buildMultiStatusDisplayPart(int dbVendor, String fieldPart, Function<String, String> getStatusCaseWhenPart) {

			ISqlCoder sqlCoder = getSqlCoder(dbVendor);
			return sqlCoder.buildMultiStatusDisplayPart(dbVendor, fieldPart, getStatusCaseWhenPart);
		}

		public String buildMutiFKDisplayPart(int dbVendor, String fieldPart, String relatedTable, String keyField, String displayField,
				String extFitler) {

			ISqlCoder sqlCoder = getSqlCoder(dbVendor);
			return sqlCoder.buildMutiFKDisplayPart(dbVendor, fieldPart, relatedTable, keyField, displayField, extFitler);
		}

		/**
		 * Oracle and PostgreSQL use these ROW_NUMBER() paging templates unchanged.
		 * SqlServerSqlCoder differs from this class only in the trailing piece of the paging
		 * templates and in the status id name.
		 */
		abstract class ASqlCoder implements ISqlCoder {

			public String getRowNumSqlFormat(int dbVendor, String keyFieldName, String keyFieldHolder, boolean isGroup) {

				String rowNumSqlFormat = null;
				if (isGroup) {
					// Grouped queries get three ';'-separated pieces: a ROW_NUMBER column to add,
					// an empty piece, and a filter on %2$s. The filter keeps rows whose
					// PAM_ROWNUMBER is above the lower bound %4$s and at most the upper bound
					// %5$s, ordered by that number.
					rowNumSqlFormat = String.format(
							",ROW_NUMBER() OVER( %%1$s ) AS PAM_ROWNUMBER ;; %%2$s  where  %%2$s.PAM_ROWNUMBER> %%4$s and %%2$s.PAM_ROWNUMBER <= %%5$s  ORDER BY %%2$s.PAM_ROWNUMBER",
							keyFieldName, keyFieldHolder);
				} else {
					// With keyFieldName ID and keyFieldHolder t.ID, this yields (select ID
					// ID0001,... ROW_NUMBER() OVER( %1$s ) AS rownum_ ,t.ID %6$s from %2$s %3$s )
					// ir where rownum_> %4$s and rownum_ <= %5$s) kr WHERE t.ID =kr.ID0001 ...;
					// later bounds 20 and 30 keep rows numbered 21 to 30. The 0001 suffix lets the
					// outer WHERE match the key back against keyFieldHolder, and %6$s sits after
					// the column list in both selects.
					rowNumSqlFormat = String.format(
							"(select %1$s %1$s0001,rownum_ PAM_ROWNUM,rownum_ PAM_ROWNUMBER %%6$s "
									+ "from ( select ROW_NUMBER() OVER( %%1$s ) AS rownum_ ,%2$s %%6$s "
									+ "from  %%2$s %%3$s ) ir \n"
									+ " where  rownum_> %%4$s and rownum_ <= %%5$s) kr WHERE %2$s =kr.%1$s0001 order by kr.PAM_ROWNUM ; 1",
							keyFieldName, keyFieldHolder);
				}
				return rowNumSqlFormat;

			}

			/**
			 * Same shapes without the bound filter: every numbered row is kept, and only the
			 * ordering by row number remains.
			 */
			public String getRowNumSqlFormatNoPage(int dbVendor, String keyFieldName, String keyFieldHolder, boolean isGroup) {

				String rowNumSqlFormat = null;
				if (isGroup) {
					rowNumSqlFormat = String.format(
							",ROW_NUMBER() OVER( %%1$s ) AS PAM_ROWNUMBER ;; %%2$s ORDER BY %%2$s.PAM_ROWNUMBER",
							keyFieldName, keyFieldHolder);
				} else {
					rowNumSqlFormat = String.format(
							"(select %1$s %1$s0001,rownum_ PAM_ROWNUM,rownum_ PAM_ROWNUMBER %%6$s "
									+ "from ( select ROW_NUMBER() OVER( %%1$s ) AS rownum_ ,%2$s %%6$s "
									+ "from  %%2$s %%3$s ) ir ) kr WHERE %2$s =kr.%1$s0001 order by kr.PAM_ROWNUM ; 1",
							keyFieldName, keyFieldHolder);
				}
				return rowNumSqlFormat;

			}

			public String convertToStringPart(int dbVendor, String fieldPart) {

				return String.format("CAST(%s AS VARCHAR)", fieldPart);
			}

			public String buildMultiStatusDisplayPart(int dbVendor, String fieldPart,
					Function<String, String> getStatusCaseWhenPart) {
				return buildMultiStatusDisplayPart(dbVendor, fieldPart, getStatusCaseWhenPart, "COLUMN_VALUE");
			}

			/**
			 * idName is the column name of the split values that the callback's CASE expression
			 * should test. A null callback, an empty field or an empty CASE part gives null. If
			 * the callback hands idName back unchanged there is nothing to map, so the raw field
			 * is returned. Example: idName ID, CASE part CASE ID WHEN 'p' THEN 'Pending' END,
			 * field t.S gives (SELECT STUFF((SELECT ','+CASE ID ... FROM idstable(t.S) FOR XML
			 * PATH('')),1,1,'')).
			 */
			protected String buildMultiStatusDisplayPart(int dbVendor, String fieldPart,
					Function<String, String> getStatusCaseWhenPart, String idName) {

				if (getStatusCaseWhenPart == null || StringUtils.isEmpty(fieldPart)) {
					return null;
				}

				String statusCaseWhenPart = getStatusCaseWhenPart.apply(idName);
				if (StringUtils.isEmpty(statusCaseWhenPart)) {
					return null;
				}
				if (idName.equals(statusCaseWhenPart)) {
					return fieldPart;
				}

				return String.format(multiStatusFormat(), statusCaseWhenPart, fieldPart, idName);
			}

			/**
			 * The dialect's multi-status display: %1$s the status CASE part, %2$s the field, %3$s idName.
			 */
			protected String multiStatusFormat() {
				// Only two plain %s are present, so the CASE part and the field are consumed and
				// idName is ignored. FOR XML PATH('') joins the ','-prefixed values, and STUFF
				// removes the leading comma.
				return "(SELECT STUFF((SELECT ','+%s FROM idstable(%s) FOR XML PATH('')),1,1,''))";
			}

			public String buildMultiFKDisplayPart(int dbVendor, String fieldPart, String relatedTable, String keyField, String displayField) {

				// toSsplit is spliced in before formatting and carries its own %s. The four
				// arguments therefore fill displayField, the table, the key column and then the
				// field inside idstable(...).
				String format = "(SELECT STUFF((SELECT ','+%s FROM %s WHERE %s in (" + toSsplit("%s") + ") FOR XML PATH('')),1,1,''))";
				return String.format(format, displayField, relatedTable, keyField, fieldPart);
			}

			public String buildMutiFKDisplayPart(int dbVendor, String fieldPart, String relatedTable, String keyField,
					String displayField, String extFitler) {
				if (StringUtils.isEmpty(extFitler)) {
					return buildMultiFKDisplayPart(dbVendor, fieldPart, relatedTable, keyField, displayField);
				}

				// Explicit indexes let the filter %5$s come before the key test, while the field
				// still lands in toSsplit's %4$s.
				String format = "(SELECT STUFF((SELECT ','+%1$s FROM %2$s WHERE %5$s and %3$s in (" + toSsplit("%4$s")
						+ ") FOR XML PATH('')),1,1,''))";

				return String.format(format, displayField, relatedTable, keyField, fieldPart, extFitler);
			}

			protected String toSsplit(String field) {
				return String.format("select id from idstable(%s)", field);
			}

		}

		/**
		 * Oracle output: wm_concat joins the looked-up values, and the rows of
		 * TABLE(dbo.sys_ssplit(field)) are read through COLUMN_VALUE.
		 */
		class OracleSqlCoder extends ASqlCoder {

			public String convertToStringPart(int dbVendor, String fieldPart) {

				return String.format("to_char(%s)", fieldPart);
			}

			public String buildMultiStatusDisplayPart(int dbVendor, String fieldPart,
					Function<String, String> getStatusCaseWhenPart) {

				return buildMultiStatusDisplayPart(dbVendor, fieldPart, getStatusCaseWhenPart, "COLUMN_VALUE");
			}

			protected String multiStatusFormat() {
				return "(SELECT to_char(wm_concat(%s)) FROM TABLE(dbo.sys_ssplit(%s)))";
			}

			public String buildMultiFKDisplayPart(int dbVendor, String fieldPart, String relatedTable, String keyField, String displayField) {

				String format = "(SELECT to_char(wm_concat(%s)) FROM %s WHERE %s IN(SELECT COLUMN_VALUE FROM TABLE(dbo.sys_ssplit(%s))))";
				return String.format(format, displayField, relatedTable, keyField, fieldPart);
			}

			public String buildMutiFKDisplayPart(int dbVendor, String fieldPart, String relatedTable, String keyField,
					String displayField, String extFitler) {
				// isBlank is used here, so a filter of only whitespace also takes the unfiltered
				// path.
				if (StringUtils.isBlank(extFitler)) {
					return buildMultiFKDisplayPart(2, fieldPart, relatedTable, keyField, displayField);
				} else {

					String format = "(SELECT to_char(wm_concat(%1$s)) FROM %2$s "
							+ " WHERE %5$s and %3$s IN(SELECT COLUMN_VALUE FROM TABLE(dbo.sys_ssplit(%4$s))))";
					return String.format(format, displayField, relatedTable, keyField, fieldPart, extFitler);
				}
			}
		}

		/**
		 * Paging templates match the base ones, except that the last ';' piece is (select 1)
		 * instead of 1.
		 */
		class SqlServerSqlCoder extends ASqlCoder {

			public String getRowNumSqlFormat(int dbVendor, String keyFieldName, String keyFieldHolder, boolean isGroup) {

				String rowNumSqlFormat = null;
				if (isGroup) {
					rowNumSqlFormat = String.format(
							",ROW_NUMBER() OVER( %%1$s ) AS PAM_ROWNUMBER ;; %%2$s  where  %%2$s.PAM_ROWNUMBER> %%4$s and %%2$s.PAM_ROWNUMBER <= %%5$s  ORDER BY %%2$s.PAM_ROWNUMBER",
							keyFieldName, keyFieldHolder);
				} else {
					rowNumSqlFormat = String.format(
							"(select %1$s %1$s0001,rownum_ PAM_ROWNUM,rownum_ PAM_ROWNUMBER %%6$s "
									+ "from ( select ROW_NUMBER() OVER( %%1$s ) AS rownum_ ,%2$s %%6$s "
									+ "from  %%2$s %%3$s ) ir \n"
									+ " where  rownum_> %%4$s and rownum_ <= %%5$s) kr WHERE %2$s =kr.%1$s0001 order by kr.PAM_ROWNUM ; (select 1)",
							keyFieldName, keyFieldHolder);
				}
				return rowNumSqlFormat;
			}

			public String getRowNumSqlFormatNoPage(int dbVendor, String keyFieldName, String keyFieldHolder, boolean isGroup) {

				String rowNumSqlFormat = null;
				if (isGroup) {
					rowNumSqlFormat = String.format(
							",ROW_NUMBER() OVER( %%1$s ) AS PAM_ROWNUMBER ;; %%2$s ORDER BY %%2$s.PAM_ROWNUMBER",
							keyFieldName, keyFieldHolder);
				} else {
					rowNumSqlFormat = String.format(
							"(select %1$s %1$s0001,rownum_ PAM_ROWNUM,rownum_ PAM_ROWNUMBER %%6$s "
									+ "from ( select ROW_NUMBER() OVER( %%1$s ) AS rownum_ ,%2$s %%6$s "
									+ "from  %%2$s %%3$s ) ir ) kr WHERE %2$s =kr.%1$s0001 order by kr.PAM_ROWNUM ; (select 1)",
							keyFieldName, keyFieldHolder);
				}
				return rowNumSqlFormat;
			}

			public String buildMultiStatusDisplayPart(int dbVendor, String fieldPart, Function<String, String> getStatusCaseWhenPart) {
				// The idstable rows queried by toSsplit expose their values as id, so the status
				// callback receives ID instead of COLUMN_VALUE.
				return buildMultiStatusDisplayPart(dbVendor, fieldPart, getStatusCaseWhenPart, "ID");
			}
		}

		class MySqlSqlCoder extends ASqlCoder {

			public String getRowNumSqlFormat(int dbVendor, String keyFieldName, String keyFieldHolder, boolean isGroup) {

				String rowNumSqlFormat = null;
				if (isGroup) {
					// The second ';' piece carries the variable-reset join, where the ROW_NUMBER()
					// dialects leave it empty.
					rowNumSqlFormat = String.format(
							",@rownum :=@rownum + 1  AS  PAM_ROWNUMBER ;, (select @rownum:=0) o ; %%2$s "
									+ "where  %%2$s.PAM_ROWNUMBER> %%4$s and %%2$s.PAM_ROWNUMBER <= %%5$s  ORDER BY %%2$s.PAM_ROWNUMBER",
							keyFieldName, keyFieldHolder);
				} else {
					// keyFieldName fills both %1$s and %2$s, so keyFieldHolder goes unused. The
					// order clause %1$s follows the where part %3$s inside derived table tr, and
					// @rownum counts over that ordered result.
					rowNumSqlFormat = String.format(
							"(select  %1$s  %1$s0001,rownum_ PAM_ROWNUM,rownum_ PAM_ROWNUMBER %%6$s "
									+ "from ( select @rownum :=@rownum + 1  AS rownum_ ,tr.%2$s %%6$s "
									+ "from (select %1$s from %%2$s  %%3$s %%1$s ) tr\r\n"
									+ ", (select @rownum:=0) o) ir \r\n"
									+ " where  rownum_> %%4$s and rownum_ <= %%5$s) kr WHERE %2$s =kr.%1$s0001"
									+ " order by kr.PAM_ROWNUM ; 1",
							keyFieldName, keyFieldName);
				}
				return rowNumSqlFormat;
			}

			public String getRowNumSqlFormatNoPage(int dbVendor, String keyFieldName, String keyFieldHolder, boolean isGroup) {

				String rowNumSqlFormat = null;
				if (isGroup) {
					rowNumSqlFormat = String.format(",@rownum :=@rownum + 1  AS  PAM_ROWNUMBER ;, (select @rownum:=0) o ;"
							+ " %%2$s ORDER BY %%2$s.PAM_ROWNUMBER", keyFieldName, keyFieldHolder);
				} else {
					rowNumSqlFormat = String.format(
							"(select  %1$s  %1$s0001,rownum_ PAM_ROWNUM,rownum_ PAM_ROWNUMBER %%6$s "
									+ "from ( select @rownum :=@rownum + 1  AS rownum_ ,tr.%2$s %%6$s "
									+ "from (select %1$s from %%2$s  %%3$s %%1$s ) tr\r\n"
									+ ", (select @rownum:=0) o) ir ) kr WHERE %2$s =kr.%1$s0001 order by kr.PAM_ROWNUM ; 1",
							keyFieldName, keyFieldName);
				}
				return rowNumSqlFormat;
			}

			public String buildMultiStatusDisplayPart(int dbVendor, String fieldPart,
					Function<String, String> getStatusTableSql) {
				if (getStatusTableSql == null || StringUtils.isEmpty(fieldPart)) {
					return null;
				}
				// The callback is called with null and must return a table expression with a
				// column n to join and a column v to search for. A row counts when instr finds v
				// anywhere in the field text, and group_concat DISTINCT joins the matching n
				// values with commas.
				String tableSql = getStatusTableSql.apply(null);

				String format = "(select group_concat(DISTINCT %1$s) %1$s FROM %2$s where instr(%4$s,%3$s))";
				return String.format(format, "n", tableSql, "v", fieldPart);
			}

			public String buildMultiFKDisplayPart(int dbVendor, String fieldPart, String relatedTable, String keyField,
					String displayField) {

				String format = "(select group_concat(DISTINCT %1$s) %1$s FROM %2$s where instr(%4$s,%3$s))";
				// Each related row whose key text occurs in the field contributes its displayField
				// once.
				return String.format(format, displayField, relatedTable, keyField, fieldPart);
			}

			public String buildMutiFKDisplayPart(int dbVendor, String fieldPart, String relatedTable, String keyField,
					String displayField, String extFitler) {
				if (StringUtils.isEmpty(extFitler)) {
					return buildMultiFKDisplayPart(dbVendor, fieldPart, relatedTable, keyField, displayField);
				} else {

					String format = "(select group_concat(DISTINCT %1$s) %1$s FROM %2$s where %5$s and instr(%4$s,%3$s))";
					return String.format(format, displayField, relatedTable, keyField, fieldPart, extFitler);
				}
			}

			public String convertToStringPart(int dbVendor, String fieldPart) {
				return String.format("CAST(%s AS CHAR)", fieldPart);
			}

		}

		/**
		 * string_to_array splits the comma-separated text, and string_agg joins results with ','.
		 * Both sides are CAST to VARCHAR so that numeric keys compare with the split text.
		 */
		class PostgreSQLCoder extends ASqlCoder {

			protected String multiStatusFormat() {
				// %3$s names the unnest column t(idName), which is how the callback's CASE
				// expression refers to each value.
				return "(SELECT string_agg(CAST(%1$s AS VARCHAR), ',') FROM unnest(string_to_array(CAST(%2$s AS VARCHAR), ',')) AS t(%3$s))";
			}

			public String buildMultiFKDisplayPart(int dbVendor, String fieldPart, String relatedTable, String keyField, String displayField) {

				String format = "(SELECT string_agg(CAST(%1$s AS VARCHAR), ',') FROM %2$s WHERE CAST(%3$s AS VARCHAR) = ANY(string_to_array(CAST(%4$s AS VARCHAR), ',')))";
				return String.format(format, displayField, relatedTable, keyField, fieldPart);
			}

			public String buildMutiFKDisplayPart(int dbVendor, String fieldPart, String relatedTable, String keyField,
					String displayField, String extFitler) {
				if (StringUtils.isEmpty(extFitler)) {
					return buildMultiFKDisplayPart(dbVendor, fieldPart, relatedTable, keyField, displayField);
				}

				String format = "(SELECT string_agg(CAST(%1$s AS VARCHAR), ',') FROM %2$s WHERE %5$s and CAST(%3$s AS VARCHAR) = ANY(string_to_array(CAST(%4$s AS VARCHAR), ',')))";
				return String.format(format, displayField, relatedTable, keyField, fieldPart, extFitler);
			}
		}

		/**
		 * Inherits the MySQL group_concat/instr display parts and CAST AS CHAR, and replaces only
		 * the paging templates.
		 */
		class SqliteCoder extends MySqlSqlCoder {

			private static final String IDField = "___id___";

			public String getRowNumSqlFormat(int dbVendor, String keyFieldName, String keyFieldHolder, boolean isGroup) {

				String rowNumSqlFormat = null;
				// No arguments are passed, so "%%" just becomes "%": the result is a template of
				// where part, order clause, then limit = upper minus lower bound and offset = lower bound.
				rowNumSqlFormat = String.format(" %%3$s %%1$s limit %%5$s - %%4$s offset %%4$s ");
				// Example: bounds 20 and 30 give limit 30 - 20 offset 20, i.e. ten rows starting
				// at the 21st; the key names and isGroup are ignored.
				return rowNumSqlFormat;

			}

			public String getRowNumSqlFormatNoPage(int dbVendor, String keyFieldName, String keyFieldHolder, boolean isGroup) {

				// Without paging, only the where part and the order clause remain.
				return String.format(" %%3$s %%1$s ");
			}
		}
	}
}
