/*
 * Builds .xlsx workbooks with Apache POI. Each workbook has an optional merged title row, a header
 * that may span several levels, data rows, an optional sum row and drop-down validation lists, and
 * is then handed to a subclass to be saved. exportExcel and exportExcels call createTitleRow,
 * which recurses through createPTitleColumn for parent header rows and returns the first data row
 * index. They then call insertData, which turns records into maps, may renumber PAM_ROWNUMBER as a
 * tree, writes each row through insertDataToSheet and finishes with createCombox. Subclasses
 * supply the save path, title style, default width, drop-down column lookup and argument
 * translation. exportExcelTemplate separately writes plain header-plus-DataTable sheets into a
 * dated writable folder.
 */
package cn.fenrovex.agp.module.doc.office.util.excel;

import cn.fenrovex.agp.module.doc.office.util.format.FormatHelper;
import cn.fenrovex.agp.module.doc.office.util.html.HtmlAnalyzeUtils;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.data.BeanHelper;
import cn.fenrovex.agp.platform.core.data.DataTypeHelper;
import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;
import cn.fenrovex.agp.platform.core.data.table.DataRow;
import cn.fenrovex.agp.platform.core.data.table.DataTable;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.KeyValue;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.platform.utils.Tuple;
import cn.fenrovex.agp.service.model.datasource.SelectListResult;
import cn.fenrovex.agp.service.model.datasource.SelectResult;
import cn.fenrovex.agp.service.model.doc.FileResult;
import cn.fenrovex.agp.service.model.doc.ToExcelArgument;
import cn.fenrovex.agp.service.model.office.ExcelInfo;
import cn.fenrovex.agp.service.model.office.TitleInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;
import org.apache.poi.xssf.usermodel.XSSFDataValidationConstraint;
import org.apache.poi.xssf.usermodel.XSSFDataValidationHelper;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.util.Assert;

public abstract class BaseExcelUtil{

	/**
	 * The class is abstract, so the concrete implementation is resolved through ContextManager
	 * instead of a constructor.
	 */
	public static BaseExcelUtil getExcelUtil() {
		return ContextManager.find(BaseExcelUtil.class);
	}
	/**
	 * 数据导出DataTable 到excel
	 * 
	 * @param excelInfo
	 *            设置Excel行列头信息实体类
	 * @param result           
	 *            要注入excel的数据，必须含有dataTable结果和sum合计信息的对象
	 * @return 生成的excel路径
	 */
	public String exportExcel(ExcelInfo excelInfo, SelectResult result) {
		XSSFWorkbook workbook = new XSSFWorkbook();
		XSSFSheet sheet1 = workbook.createSheet("Sheet1");
		int rowNum = 0;
		List<TitleInfo> titleInfoList = excelInfo.getTitleInfoList();
		List<TitleInfo> pTitleInfoList = excelInfo.getPTitleInfoList();
		// The returned index is where data begins; for example, a title plus a single header row
		// gives 2.
		rowNum = createTitleRow(workbook, excelInfo.getWorkbookTitle(), sheet1, excelInfo.getDefaultColWidth(), titleInfoList, pTitleInfoList);
		insertData(excelInfo, result, sheet1, rowNum, excelInfo.getDataRowHeight(), titleInfoList, excelInfo.getComboxMap());

		return createFullFilePath(workbook);
	}
	
	public String exportExcels(List<ExcelInfo> excelInfos, SelectListResult result) {
		XSSFWorkbook workbook = new XSSFWorkbook();
		// When either argument is null, a workbook with no sheets is still saved and its path
		// returned.
		if(result == null || excelInfos == null) {
			return createFullFilePath(workbook);
		}
		int i = 1;
		for (ExcelInfo excelInfo : excelInfos) {
			// Each ExcelInfo is paired with the result entry whose uniqueId equals its sheet name,
			// ignoring case; a null sheet name matches nothing, so that sheet gets headers only.
			SelectResult data = CollectionUtil.findOne(result.getData(),item -> {
				return excelInfo.getSheetName() != null && excelInfo.getSheetName().equalsIgnoreCase(item.getUniqueId());
			});
			String sheetName = excelInfo.getSheetName();
			// The counter advances only for unnamed sheets, so unnamed sheets become Sheet1,
			// Sheet2 and so on, whatever named sheets lie between them.
			if(StringUtils.isBlank(sheetName)) {
				sheetName = "Sheet" + i;
				i++;
			}
			XSSFSheet sheet1 = workbook.createSheet(sheetName);
			int rowNum = 0;
			List<TitleInfo> titleInfoList = excelInfo.getTitleInfoList();
			List<TitleInfo> pTitleInfoList= excelInfo.getPTitleInfoList();
			rowNum = createTitleRow(workbook, excelInfo.getWorkbookTitle(), sheet1, excelInfo.getDefaultColWidth(), titleInfoList, pTitleInfoList);
			if(data != null) {
				insertData(excelInfo, data, sheet1, rowNum, excelInfo.getDataRowHeight(), titleInfoList, excelInfo.getComboxMap());	
			}
		}

		return createFullFilePath(workbook);	
	}
	
	/**
	 * 建立表格的表头内容
	 * @param workbook
	 * @param title
	 * @param sheet
	 * @param defaultColWidth
	 * @param titleInfoList
	 * @param pTitleInfoList
	 * @return
	 */
	protected int createTitleRow(XSSFWorkbook workbook, String title, XSSFSheet sheet, Integer defaultColWidth, List<TitleInfo> titleInfoList, List<TitleInfo> pTitleInfoList) {
		// rowNum is the next row to create; colNum is the next leaf header column, taken by list
		// position.
		int rowNum = 0, colNum = 0;
		
		Row row = null;
		Cell cell = null;
		
		//如果有标题
		int headStartRow = 0;
		if (!StringUtils.isBlank(title)) { 
			row = sheet.createRow(rowNum++);
			cell = row.createCell(0);
			cell.setCellValue(title);
			
			//标题横跨所有列合拼
			if (titleInfoList.size() > 1)
				sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, titleInfoList.size() - 1));
			//加载标题样式
			cell.setCellStyle(getTitleStyle(workbook));
			headStartRow++;
		}
		
		// One style object is shared by every parent and leaf header cell.
		XSSFCellStyle headstyle = workbook.createCellStyle();
        //内容居中
        headstyle.setVerticalAlignment(VerticalAlignment.CENTER);
        headstyle.setAlignment(HorizontalAlignment.CENTER);
        
        Row rowAbove = null;
        //生成父表头
        rowNum = createPTitleColumn(sheet, pTitleInfoList, headstyle, rowNum);
        // The last parent row is kept so that a leaf name repeating the parent directly above can
        // be merged instead of written twice.
        if(rowNum > 0)
        	rowAbove = sheet.getRow(rowNum - 1);
        
        // After this, rowNum points to the first data row, which is the value returned.
        row = sheet.createRow(rowNum++);
        
		for (TitleInfo item : titleInfoList) {
			//有父标题
			if(pTitleInfoList != null && pTitleInfoList.size() > 0) {
				//没有父标题，合拼 headStartRow 行到 当前行
				if(!item.isHasPTitle()) {
					// A leaf with no parent spans vertically from the first header row down to the
					// leaf row, across its place columns; for example, headStartRow 1 and rowNum 4
					// merge rows 1 to 3.
					CellRangeAddress cellRangeAddress = new CellRangeAddress(headStartRow, rowNum - 1, 
							item.getIndex(), item.getIndex() + item.getPlace() - 1);
					sheet.addMergedRegion(cellRangeAddress);
				}else {
					// level is the leaf row's depth below headStartRow; for example, rowNum 4 and
					// headStartRow 1 give 2.
					int level = rowNum - 1 - headStartRow;
					//父标题层级没当前最大层级
					if(level > item.getTitleLevel()) {
						//获取单元格
						int startRow = headStartRow + item.getTitleLevel();
						CellRangeAddress cellRangeAddress = new CellRangeAddress(startRow, 
								headStartRow + level, item.getIndex(), item.getIndex() + item.getPlace() - 1);
					    sheet.addMergedRegion(cellRangeAddress);
					}
				}	
				
				//重新获取行
				row = sheet.getRow(headStartRow + item.getTitleLevel());
			}
			
			String disName = item.getName();
			
			cell = row.createCell(colNum++);
	        cell.setCellStyle(headstyle);
	        //与上连行合拼
	        if(rowAbove != null && rowAbove.getCell(colNum - 1) != null && StringUtils.equals(disName, rowAbove.getCell(colNum - 1).getStringCellValue())) {
	        	CellRangeAddress cellRangeAddress = new CellRangeAddress(rowNum - 2, rowNum - 1, colNum -1, colNum - 1);
	        	sheet.addMergedRegion(cellRangeAddress);
	        }else {
	        	cell.setCellValue(disName);
	        }
	        //列宽没有设置，使用系统指定默认宽
	        int defaultcolWidth = (defaultColWidth == null ? this.getDefaultColWidth() : defaultColWidth ) ;
			int colWidth = (item.getSize() == null ? defaultcolWidth : item.getSize());
			if (colWidth > 0)
				sheet.setColumnWidth(colNum - 1, (int) ((colWidth + 1.72) * 256));
		
		}
		return rowNum;
	}
	
	/**
	 * 生成父字段表头
	 * @param sheet
	 * @param titleInfoList
	 * @param headStyle
	 * @param startRow
	 * @return
	 */
	private int createPTitleColumn(XSSFSheet sheet, List<TitleInfo> titleInfoList, XSSFCellStyle headStyle, int startRow) {
		// A null or empty list means no rows at this level, so startRow is returned as the next
		// free row.
		if(titleInfoList == null || titleInfoList.isEmpty()) {
			return startRow;
		}
		// lastRowNum starts at the row just below this level; recursion into children can only
		// raise it.
		int lastRowNum = startRow + 1, index = 0, place = 0;
		String name = null;
		TitleInfo titleInfo = null;
		Cell cell = null;
		
		// An existing row is reused so cells already written there by earlier siblings at the same
		// depth are kept.
		Row row = sheet.getRow(startRow);
		if(row == null) {
			row = sheet.createRow(startRow);
		}
		
		for (int i = 0; i < titleInfoList.size(); i++) {
			titleInfo = titleInfoList.get(i);
			
			index = titleInfo.getIndex();
			name = titleInfo.getName();
			place = titleInfo.getPlace();
			cell = row.createCell(index);
			cell.setCellStyle(headStyle);
			cell.setCellValue(name);
			
        	// place is the column count; index 2 with place 3 creates cells 3 and 4 and merges
        	// columns 2 to 4 on this row.
        	if (place > 1) {
        		for (int j = 1; j < place; j++) {
        			row.createCell(index + j);
				}
				CellRangeAddress cellRangeAddress = new CellRangeAddress(startRow, startRow, index, index + place - 1);
				sheet.addMergedRegion(cellRangeAddress);
			}
        	// Children go one row lower; for example, a level at row 0 whose children have no
        	// children returns 2.
        	if(titleInfo.getChildren() != null) {
        		//所有子字段中最大的子行号
        		lastRowNum = Math.max(lastRowNum, createPTitleColumn(sheet, titleInfo.getChildren(), headStyle, startRow + 1));
        	}
		}
		return lastRowNum;
	}


	/**
	 * 按树形构件重新调整行号，使行号无段落状
	 * @param keys
	 * @param itemMap
	 * @param rowNumber
	 */
	private static void resetRowNumber(List<String> keys, Map<String, KeyValue<Map, List<String>>> itemMap, String rowNumber) {
		if(keys == null || keys.isEmpty()) {
			return;
		}
		
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			KeyValue<Map, List<String>> keyValue = itemMap.get(key);
			Map item = keyValue.getKey();
			String newRowNumber = Convert.toString(i + 1);
			if(StringUtils.isNotBlank(rowNumber)) {
				newRowNumber = rowNumber + "." + newRowNumber;
			}
			item.put("PAM_ROWNUMBER", newRowNumber);
			
			resetRowNumber(keyValue.getValue(), itemMap, newRowNumber);
		}
	}
	
	/**
	 * 数据试图注入
	 * @param excelInfo          excel 基本信息
	 * @param result             要注入excel的数据，必须含有dataTable结果和sum合计信息的对象
	 * @param sheet
	 * @param rowNum             数据开始行号
	 * @param dataRowHeight      数据行高
	 * @param titleInfoList      数据头
	 * @param comboxMap
	 */
	protected void insertData(ExcelInfo excelInfo, SelectResult result, XSSFSheet sheet, int rowNum, Integer dataRowHeight, List<TitleInfo> titleInfoList, Map<String, String[]> comboxMap) {
		// index counts the data rows written; the drop-down range is sized from it afterwards.
		int	index = 0;
		int dataStartRow = rowNum;
		int count = result.getResult().size();
		if (count > 0) {
			List<Map> datas = new ArrayList<>();
			for (Object d : result.getResult()) {
				// Every record is turned into a Map so beans and maps follow the same writing
				// path.
				datas.add(BeanHelper.entityToMap(d));
			}
			//按 key-value 树形关系设置行号
			String keyField = excelInfo.getKeyField();
			String parentField = excelInfo.getParentField();
			// Tree renumbering runs only when both field names are set and the first record
			// already carries a PAM_ROWNUMBER column.
			if(StringUtils.isNotBlank(keyField) && StringUtils.isNotBlank(parentField) && datas.get(0).containsKey("PAM_ROWNUMBER")) {
				Map<String, KeyValue<Map, List<String>>> itemMap = new HashMap<>();
				List<String> rootIds = new ArrayList<>();
				for(Map data: datas) {
					// Keys are compared as strings; a duplicate key replaces the earlier record in
					// the map.
					itemMap.put(Convert.toString(data.get(keyField)), new KeyValue<Map, List<String>>(data, new ArrayList<>()));
				}
				// The links are built in a second pass, so a child listed before its parent still
				// finds it; a blank or unknown parent key makes the record a root.
				for(Map data: datas) {
					String key = Convert.toString(data.get(keyField));
					String pKey = Convert.toString(data.get(parentField));
					
					KeyValue<Map, List<String>> parent = StringUtils.isBlank(pKey) ? null : itemMap.get(pKey);
					//当前记录没父节点，为根节点
					if(parent == null) {
						rootIds.add(key);
					}else {
						parent.getValue().add(key);
					}
				}
				
				//按树形构件重新调整行号，使行号无段落状
				resetRowNumber(rootIds, itemMap, null);
			}
			// Rows are written in the original record order; renumbering changes only the
			// PAM_ROWNUMBER values, not the row order.
			for (Map data : datas) {
				index++;
				
				insertDataToSheet(dataRowHeight, sheet, rowNum++, titleInfoList, data);
				int rate = index * 100 / count;
			}
		}

		// The sum is written as one extra row with the same column layout, but only when it is a
		// Map.
		if (result.getSum() instanceof Map) {
			Row excelRow = insertDataToSheet(dataRowHeight, sheet, rowNum++, titleInfoList, (Map) result.getSum());
			Cell firstCell = excelRow.getCell(0);
			boolean addSumTitle = false;
			// The label is placed in column 0 only when that column holds nothing or blank text.
			if(firstCell == null) {
				addSumTitle = true;
			}else {
				addSumTitle = (firstCell.getCellType() == CellType.BLANK || (firstCell.getCellType() == CellType.STRING && StringUtils.isBlank(firstCell.getStringCellValue())));
			}
			
			if (addSumTitle) {
				excelRow.getCell(0).setCellValue("合计");
			}
		}
		
		//列表设置下拉框
		if(comboxMap != null) {
			// index is the number of data rows written, so the drop-down spans from the first data
			// row through the last data row.
			createCombox(comboxMap, sheet, dataStartRow, dataStartRow + index - 1, titleInfoList);
		}
	}

	/**
	 * 给从 firstRow 行开始到指定行数列表字段设置下拉框
	 * @param comboxMap  map<列值字段, 列值集合>
	 * @param sheet
	 * @param firstRow 下拉框范围的首行索引
	 * @param index 用来设置下拉框范围索引
	 * @param titleInfoList  表头信息，包含树形数据
	 */
	protected void createCombox(Map<String, String[]> comboxMap, XSSFSheet sheet, int firstRow, int index, List<TitleInfo> titleInfoList){
		// Each entry in the map becomes one list validation on a single column; fields that
		// getComboxIndex reports as -1 are skipped.
		for (String field : comboxMap.keySet()) {
			XSSFDataValidationHelper dvHelper = new XSSFDataValidationHelper(sheet);
			XSSFDataValidationConstraint dvConstraint = (XSSFDataValidationConstraint) dvHelper.createExplicitListConstraint(comboxMap.get(field));
			CellRangeAddressList addressList = null;
			XSSFDataValidation validation = null;
			int colIndex = getComboxIndex(field, titleInfoList);
			if(colIndex == -1) {
				continue;
			}
			// With no data, at least the first row receives the drop-down so the validation range
			// is never empty.
			if (index < firstRow) {
				index = firstRow;
			}
			// The row range is inclusive; for example, first row 2 with five data rows gives index
			// 6 and covers rows 2 to 6.
			addressList = new CellRangeAddressList(firstRow, index, colIndex, colIndex);
			validation = (XSSFDataValidation) dvHelper.createValidation(dvConstraint, addressList);
			sheet.addValidationData(validation);
		}
	}

	/**
	 * 获取当前下拉字段在树形表头中的索引
	 * @param field
	 * @param titleInfoList
	 * @return 返回 -1 字段无效
	 */
	protected abstract int getComboxIndex(String field, List<TitleInfo> titleInfoList);

	/**
	 * 创建导出文件完整路径
	 * @param workbook
	 * @return
	 */
	protected abstract String createFullFilePath(Workbook workbook);

	/**
	 * Supplies the style applied to the merged workbook title cell.
	 */
	protected abstract CellStyle getTitleStyle(XSSFWorkbook workbook);

	/**
	 * Fallback width used when neither the TitleInfo nor the ExcelInfo gives one; a value of zero
	 * or less leaves widths untouched.
	 */
	protected abstract int getDefaultColWidth();

	/**
	 * 设置单条数据到Excel行对象
	 * @param dataRowHeight
	 * @param sheet1
	 * @param rowNum
	 * @param titleInfoList
	 * @param record
	 * @return
	 */
	protected Row insertDataToSheet(Integer dataRowHeight, Sheet sheet1, int rowNum, List<TitleInfo> titleInfoList, Map record) {
		// Columns follow titleInfoList positions, so each value lands under the leaf header
		// written at the same position.
		int colNum = 0;

		Row row = sheet1.createRow(rowNum);

		//声明一个cell
		Cell cell = null;
		//设置行高
		if (Convert.toInt(dataRowHeight) > 0)
			row.setHeight((short) (dataRowHeight * 32));

		for (TitleInfo field : titleInfoList) {

			// The cell is created before the missing or null checks, so skipped fields still leave
			// an empty cell; the sum-row label check relies on cell 0 existing.
			cell = row.createCell(colNum++);

			String fieldName = field.getField();
			if (!record.containsKey(fieldName))
				continue;
			Object obj = record.get(fieldName);
			if (obj == null)
				continue;
			// 转化数据单元格格式
			if (StringUtils.isNotBlank(field.getFormat())) {
				String formatted = FormatHelper.format(obj, field.getFormat());
				cell.setCellValue(formatted);

			} else if (!(obj instanceof Number) && isDateFormat(obj.toString())) {
				// A 10-character value is written as a date only; anything longer is written with
				// the time.
				if (obj.toString().length() == 10) {
					cell.setCellValue(DataTypeHelper.formatDate(Convert.toDate(obj), "yyyy-MM-dd"));
				} else {
					cell.setCellValue(DataTypeHelper.formatDate(Convert.toDate(obj), "yyyy-MM-dd HH:mm:ss"));
				}
			} else if (obj instanceof Date) {
				// Midnight values lose the trailing " 00:00:00", so pure dates show without a
				// time.
				cell.setCellValue(DataTypeHelper.formatDate((Date) obj, "yyyy-MM-dd HH:mm:ss").replace(" 00:00:00", ""));
			} else if (obj instanceof Number) {
				// Numbers go through their string form to a double, so the cell is numeric,
				// limited to double precision.
				cell.setCellValue(Double.parseDouble(String.valueOf(obj)));
			} else {
				//如果文字含有\n，设置为 wrapText 自动换行
				if(obj.toString().indexOf("\n") > 0) {
					// A cloned style is used because styles are shared across the workbook;
					// changing the existing one would wrap every cell that uses it.
					CellStyle cellStyle = sheet1.getWorkbook().createCellStyle(); 
					if(cell.getCellStyle() != null) {
						cellStyle.cloneStyleFrom(cell.getCellStyle());
					}
					cellStyle.setWrapText(true);
					
					cell.setCellStyle(cellStyle);
				}
				
				String value = obj.toString();
				//如果是html内容，解析后再导出
				if(HtmlAnalyzeUtils.isHtml(value)) {
					HtmlAnalyzeUtils.setCellHtmnlValue(cell, value);
				}else {
					cell.setCellValue(value);
					cell.setCellType(CellType.STRING);
				}
			}
		}

		return row;
	}

	/**
	 * 判断字符串是否为日期格式
	 * 
	 * @param str
	 * @return
	 */
	protected boolean isDateFormat(String str) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		// parse(String) may stop before the end of the text, so trailing text after a valid
		// timestamp still returns true.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(str);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
	
	public abstract ExcelInfo translate2ExcelInfo(ToExcelArgument excelParam, IColumnInfoOwner owner);
	
	public abstract ExcelInfo translate2ExcelInfo(ToExcelArgument excelParam);
	
	
	/**
	 * 导出Excel模板
	 *
	 * @param sheets    所有Sheet页面表头列属性名数组和表记录以及Excel模块名称
	 * @param fileName   导出文件名称
	 *
	 * @return 创建Excel所在的路径
	 */
	public FileResult exportExcelTemplate(Map<String, Tuple<List<String>, DataTable>> sheets, String fileName) {
		// A null map fails through Spring's Assert with IllegalArgumentException; an empty map
		// returns null and writes no file.
		Assert.notNull(sheets, "sheets is null");
		if (sheets.size() == 0)
			return null;

		XSSFWorkbook workbook = new XSSFWorkbook();

		// One sheet is created per entry, named by its key, in the map's iteration order.
		for (Map.Entry<String, Tuple<List<String>, DataTable>> sheet : sheets.entrySet()) {
			String sheetName = sheet.getKey();
			XSSFSheet sheet1 = workbook.createSheet(sheetName);

			int rowNum = 0, colNum = 0, markColNum = -1;
			Font markColFont = null;
			CellStyle markColStyle = null;
			Cell cell = null;
			// Row 0 holds the column names from the tuple key; data rows start at row 1.
			Row row = sheet1.createRow(rowNum++);

			for (String colName : sheet.getValue().getKey()) {
				// 异常备注列
				if ("异常备注".equals(colName)) {
					markColNum = colNum;
				}
				cell = row.createCell(colNum++);
				cell.setCellValue(colName);
			}

			if (markColNum > -1) {
				markColStyle = workbook.createCellStyle();
				markColFont = workbook.createFont();
				markColFont.setColor(IndexedColors.RED.getIndex());
				markColStyle.setFont(markColFont);
			}

			if (sheet.getValue().getValue() != null) {
				for (DataRow dr : sheet.getValue().getValue().getRows()) {
					row = sheet1.createRow(rowNum++);

					// A row with no item map still uses up its row index and stays blank.
					if (dr.getItemMap() == null)
						continue;

					if (dr.getItemArray() == null) {
						dr.resetItemArray();
					}

					// Cells are placed by array position, not matched to header names; values are
					// written as strings, and nulls leave the cell empty.
					for (int i = 0; i < dr.getItemArray().length; i++) {
						cell = row.createCell(i);
						if (dr.getItemArray()[i] != null) {
							cell.setCellValue(dr.getItemArray()[i].toString());
						}

						if (i == markColNum) {
							cell.setCellStyle(markColStyle);
						}
					}
				}
			}
		}

		// Files are grouped in a subfolder named after the current date in yyyyMMdd form.
		String subPath = DataTypeHelper.formatDate(new Date(), "yyyyMMdd");
		String _fileName = fileName + ".xlsx";
		String pathFile = null;

		try {
			String writablePath = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true, subPath);
			pathFile = writablePath + _fileName;
			File baseDir = new File(writablePath).getCanonicalFile();
			File targetFile = new File(pathFile).getCanonicalFile();
			// The canonical paths are compared, so a name whose separators or ".." resolve outside
			// the writable folder, or onto the folder itself, is rejected before anything is
			// written.
			if (!targetFile.toPath().startsWith(baseDir.toPath()) || targetFile.equals(baseDir)) {
				throw new IllegalArgumentException("invalid file name: " + fileName);
			}
			// try-with-resources closes the stream even when writing fails; any IOException is
			// rethrown wrapped in AppException.
			try (FileOutputStream fileOutputStream = new FileOutputStream(new File(pathFile))) {
				workbook.write(fileOutputStream);
			}

			// The returned path is relative, as appId/date/name.xlsx, while the returned file name
			// has no extension.
			String filePath = String.format("%s/%s/%s", AppContext.getCurrentAppId(), subPath, _fileName);
			FileResult fileResult = new FileResult();
			fileResult.setFilePath(filePath);
			fileResult.setFileName(fileName);

			return fileResult;
		} catch (IOException e) {
			throw new AppException(e);
		}
	}
}
