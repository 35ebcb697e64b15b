/*
 * Provides office export and conversion entry points that delegate to Excel, PPT and Visio helpers
 * obtained through their static getters. Excel exports wrap the path they return in a FileResult
 * named after the path's last '/'-separated part, then report completion through
 * progressAppendRate. pptx2image resolves a file path from the request's file parameter,
 * restricted to the configured upload root. It opens that file as a stream, converts the slides,
 * and returns the converted page after passing it through SerializeFactory.clone.
 */
package cn.fenrovex.agp.module.doc.office.util;

import cn.fenrovex.agp.module.doc.office.util.excel.BaseExcelUtil;
import cn.fenrovex.agp.module.doc.office.util.ppt.BasePPTUtil;
import cn.fenrovex.agp.module.doc.office.util.visio.BaseVisioUtil;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;
import cn.fenrovex.agp.platform.core.data.table.DataTable;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.platform.utils.Tuple;
import cn.fenrovex.agp.service.model.datasource.SelectListResult;
import cn.fenrovex.agp.service.model.datasource.SelectResult;
import cn.fenrovex.agp.service.model.doc.FileResult;
import cn.fenrovex.agp.service.model.doc.PPTXPage;
import cn.fenrovex.agp.service.model.doc.ToExcelArgument;
import cn.fenrovex.agp.service.model.doc.VisioDocument;
import cn.fenrovex.agp.service.model.file.FetchRenderFileArgument;
import cn.fenrovex.agp.service.model.office.ExcelInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class OfficeUtil {
	/**
	 * 文件 根据模板导出
	 * 
	 * @param arg
	 *            参数
	 * @return FileResult
	 */
	public static Object exportTemplateData(FetchRenderFileArgument arg) {
		try {
			// Any exception is logged and becomes null, the same value returned when no results
			// were rendered.
			return FileTemplateUtil.exportTemplateData(arg);
		} catch (Exception e) {
			Logger.error(OfficeUtil.class, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 
	 * @param excelInfoList
	 *            excel导出信息
	 * @param result
	 *            结果集
	 * @return FileResult 文件结果
	 */
	public static FileResult exportExcel(ExcelInfo excelInfoList, SelectResult result) {
		String filePath = BaseExcelUtil.getExcelUtil().exportExcel(excelInfoList, result);

		if (!StringUtils.isEmpty(filePath)) {
			FileResult fr = new FileResult();
			fr.setFilePath(filePath);
			// The name is the text after the last '/'. A path containing no '/' is used whole.
			fr.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length()));
			// Completion is reported only when a current user exists, with rate 100 and status 1.
			if (AppContext.getCurrentUser()!=null) {
				OfficeUtil.progressAppendRate(AppContext.getCurrentUser().getId(), 100, 1, "");
			}
			return fr;
		}
		return null;
	}
	/**
	 * 进度回调，此处为空实现
	 * @param userId
	 * @param rate
	 * @param status
	 * @param remark
	 */
	public static void progressAppendRate( String userId, int rate, int status, String remark){
		
	}

	public static FileResult exportExcels(List<ExcelInfo> excelInfos, SelectListResult result) {
		String filePath = BaseExcelUtil.getExcelUtil().exportExcels(excelInfos, result);

		if (!StringUtils.isEmpty(filePath)) {
			FileResult fr = new FileResult();
			fr.setFilePath(filePath);
			fr.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length()));
			if (AppContext.getCurrentUser()!=null) {
				OfficeUtil.progressAppendRate(AppContext.getCurrentUser().getId(), 100, 1, "");
			}
			return fr;
		}
		return null;
	}

	/**
	 * 导出Excel模板
	 * 
	 * @param sheets
	 *            工作表（表头及数据）
	 * @param fileName
	 *            文件名称
	 * @return 文件信息
	 */
	public static FileResult exportExcelTemplate(Map<String, Tuple<List<String>, DataTable>> sheets, String fileName) {
		return BaseExcelUtil.getExcelUtil().exportExcelTemplate(sheets, fileName);
	}

	/**
	 * excel导出全部
	 * 
	 * @param argument
	 *            导出Excel参数
	 * @param data
	 *            数据
	 */
	public FileResult exportExcel(ToExcelArgument argument, IColumnInfoOwner dataSource, Object data) {
		// Only the first SelectResult of a SelectListResult is exported, and an empty list throws
		// IndexOutOfBoundsException. Any other data type returns null. This overload also passes
		// dataSource into translate2ExcelInfo.
		if (data != null && data instanceof SelectListResult) {
			return exportExcel(BaseExcelUtil.getExcelUtil().translate2ExcelInfo(argument, dataSource),
					((SelectListResult) data).getData().get(0));
		}
		return null;
	}

	/**
	 * 导出excle方法
	 * 
	 * @param argument
	 *            excle导出参数信息
	 * @param data
	 *            数据
	 * @return FileResult 文件结果信息
	 */
	public static FileResult exportExcel(ToExcelArgument argument, Object data) {
		if (data != null && data instanceof SelectListResult) {
			return exportExcel(BaseExcelUtil.getExcelUtil().translate2ExcelInfo(argument),
					((SelectListResult) data).getData().get(0));
		}
		return null;
	}

	/**
	 * 将上传的文件转换为图片
	 * 
	 * @param fileName
	 *            未使用，文件路径取自请求参数 file
	 * @param request
	 *            请求对象
	 * @return 结果
	 */
	public PPTXPage pptx2image(String fileName, HttpServletRequest request) {
		InputStream fileStream = null;
		try {
			fileStream = openUploadFileStream(request);
			// The raw file parameter is also passed to the converter as the file name.
			return pptToImage(request.getParameter("file"), fileStream);
		} catch (Exception e) {
			// Any failure is rethrown as an AppException carrying only the message. The finally
			// block closes the stream and ignores errors from closing.
			throw new AppException(e.getMessage());
		} finally {
			if (fileStream != null)
				try {
					fileStream.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * 转换pptx
	 * 
	 * @param fileName
	 * @param inputStream
	 * @return 转换结果
	 * @throws IOException
	 */
	private PPTXPage pptToImage(String fileName, InputStream inputStream) throws IOException {
		PPTXPage dpage = BasePPTUtil.getPPTUtil().convert(fileName, inputStream);
		return SerializeFactory.clone(dpage, PPTXPage.class);
	}

	/**
	 * 获取上传文件绝对路径
	 * 
	 * @param request
	 *            请求对象
	 * @return 上传文件路径
	 * @throws Exception
	 */
	private String getUploadedFilePath(HttpServletRequest request) throws Exception {
		String file = request.getParameter("file");
		if (StringUtils.isEmpty(file))
			throw new Exception("file path is null!");
		// The single-argument decode uses the platform default charset.
		file = URLDecoder.decode(file);
		// The value is first tried as a path on its own. If it does not exist or lies outside the
		// upload root, it is treated as relative to the root by plain concatenation. Example: a
		// root of "/up/" and a file of "a/b.pptx" give "/up/a/b.pptx", so the root needs a
		// trailing separator for this to work.
		if (!FileUtil.checkExist(file) || !isInsideUploadDir(file))
			file = getUploadDir() + file;
		// The concatenated path must pass the same existence and containment checks, or
		// FileNotFoundException is thrown.
		if (!FileUtil.checkExist(file) || !isInsideUploadDir(file))
			throw new FileNotFoundException();
		return file;
	}

	private boolean isInsideUploadDir(String path) throws IOException {
		String base = getUploadDir();
		// Canonical paths resolve ".." segments before comparing. A null root becomes "", which
		// resolves to the working directory.
		String basePath = new File(base == null ? "" : base).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The trailing separator stops a sibling such as "/up2" from matching a root of "/up".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return target.equals(basePath) || target.startsWith(prefix);
	}

	/**
	 * 打开文件流
	 * 
	 * @param request
	 *            请求
	 * @return 上传文件流
	 * @throws FileNotFoundException
	 */
	public InputStream openUploadFileStream(HttpServletRequest request) throws Exception {
		String local = getUploadedFilePath(request);
		File file = new File(local);
		return new FileInputStream(file);
	}

	public String getUploadDir() {
		// Reads the upload root from the upload.rootPath setting, which isInsideUploadDir handles
		// being null.
		return ConfigManager.getProperty("upload.rootPath");
	}

	/**
	 * fetchVisioDocument Visio 获取
	 * 
	 * @param pointId
	 * @return VisioDocument
	 */
	public VisioDocument fetchVisioDocument(String pointId) {
		// Loads the Visio document stored under the given point id through the Visio helper.
		return BaseVisioUtil.getVisioUtil().fetchVisioDocument(pointId);
	}

	/**
	 * fetchVisioAppearance Visio 获取PNG
	 * 
	 * @param pointid
	 * @return SelectResult
	 */
	public SelectResult fetchVisioAppearance(String pointid) {
		// Gets the document's PNG appearance from the Visio helper, wrapped in a SelectResult.
		return BaseVisioUtil.getVisioUtil().fetchVisioAppearance(pointid);
	}
}
