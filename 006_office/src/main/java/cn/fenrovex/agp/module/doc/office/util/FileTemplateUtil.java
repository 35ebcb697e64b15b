/*
 * Renders template files with data through a render bean chosen by file type, then packages the
 * outputs as one file or a zip. exportTemplateData first purges old temp entries. It then calls
 * exportTemplateDataInternal for every data entry of every data-source argument, or once with the
 * input data alone, collecting the render results. dealOneFileResult writes each result under a
 * unique name. The final step either copies the output into a save path or returns its temp path
 * relative to the writable root. The DIR_NAME key in the argument's input data is shared mutable
 * state. initContextData may set it per data row, and exportTemplateData replays the recorded
 * values before writing each result, so files land in matching subfolders.
 */
package cn.fenrovex.agp.module.doc.office.util;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRender;
import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.data.BeanHelper;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.util.ZipUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.datasource.SelectListResult;
import cn.fenrovex.agp.service.model.datasource.SelectResult;
import cn.fenrovex.agp.service.model.file.FetchRenderFileArgument;
import cn.fenrovex.agp.service.model.file.FetchRenderFileResult;
import cn.fenrovex.agp.service.model.file.FileType;
import cn.fenrovex.agp.service.model.file.TemplateFileRenderDSArg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FileTemplateUtil {
	/**
	 * 清理临时文件
	 */
	private synchronized static void clearTempFile() {
		try {
			// The timeout is in days: writable entries last modified more than two days before now
			// are removed. The method is synchronized on the class, so concurrent exports do not
			// clean the folder at the same time.
			int timeout = 2;
			// 清理跟文件相关联的相对应的当前年月日的临时文件
			String rootPath = PathFileHelper.getApplicationDayRelatedWritablePath(AppContext.getCurrentAppId(), true,
					"temp");
			File file = new File(rootPath);
			if (file.exists() && file.isDirectory()) {// 先清空较早的临时文件
				List<String> needRemoves = new ArrayList<>();
				for (File f : file.listFiles()) {
					if (f.canWrite() && f.lastModified() < DateUtil.addDay(new Date(), -timeout).getTime()) {
						needRemoves.add(f.getAbsolutePath());
					}
				}
				// Each collected entry is removed through deleteDir. The folder itself is deleted
				// afterwards if nothing is left in it.
				needRemoves.forEach(f -> FileUtil.deleteDir(f));
				if (file.listFiles().length == 0 && file.canWrite()) {// 如没有则删除文件夹，id为当前年月日的文件夹
					file.delete();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 导出文件
	 * 
	 * @param arg
	 * @return 文件路径
	 * @throws Exception
	 */
	public static Object exportTemplateData(FetchRenderFileArgument arg) throws Exception {
		// Cleanup runs at the start of every export, before anything new is written.
		clearTempFile();// 清理临时文件
		List<FetchRenderFileResult> results = new ArrayList<FetchRenderFileResult>();
		List<Object> dirNames = new ArrayList<>();
		if (arg.getDsargs() != null && arg.getDsargs().size() > 0) {
			for (TemplateFileRenderDSArg dsArg : arg.getDsargs()) {
				// 循环获取模版渲染数据
				for (Map.Entry<SelectListResult, MobileDictionary> kp : dsArg.getData().entrySet()) {
					exportTemplateDataInternal(arg, dsArg, kp.getKey(), kp.getValue(), results);
					// DIR_NAME is read after the render call because initContextData may set it
					// during that call. Padding keeps dirNames index i aligned with results index
					// i. Example: an entry yielding two results under "x" gives [x,x], and a next
					// entry yielding one result under "y" gives [x,x,y].
					Object curDirName = arg.getInputData() != null ? arg.getInputData().get("DIR_NAME") : null;
					while (dirNames.size() < results.size()) {
						dirNames.add(curDirName);
					}
				}
			}
		} else {
			// Without data-source arguments, rendering runs once, with no select data and the
			// input data as the extension argument. dirNames stays empty, so DIR_NAME is not
			// replayed below.
			exportTemplateDataInternal(arg, null, null, arg.getInputData(), results);
		}
		// No rendered results means no file, so null is returned.
		if (results.isEmpty()) {
			return null;
		}
		String oneFileName = null;
		String fileName = null;
		// rootPath is a fresh UUID folder under the day's temp area. srcFilePath is a second UUID
		// folder inside it that holds the individual files and serves as the zip source.
		String rootPath = PathFileHelper.getApplicationDayRelatedWritablePath(AppContext.getCurrentAppId(), true,
				"temp", GeneralUtil.UUID());
		//源文件目录
		String srcFilePath = StringUtils.trimEnd(rootPath, '/', '\\') + File.separator + GeneralUtil.UUID() + File.separator;
		// valueOf throws IllegalArgumentException when the type name is not a FileType constant.
		FileType fileType = FileType.valueOf(arg.getFileType());
		String extention = getExtention(fileType);
		int dirIndex = 0;
		for (FetchRenderFileResult result : results) {
			if (dirIndex < dirNames.size() && arg.getInputData() != null) {
				Object curDirName = dirNames.get(dirIndex);
				if (curDirName != null) {
					arg.getInputData().put("DIR_NAME", curDirName);
				} else {
					arg.getInputData().remove("DIR_NAME");
				}
			}
			dirIndex++;
			// A result's own extension replaces the current one and is kept for later results that
			// carry none.
			String extName = result.getExtName();
			if (StringUtils.isNotBlank(extName)) {
				extention = extName;
			}
			// The fileName passed in is the previous result's name, used as a fallback when the
			// current result has none. It is null for the first result. After the loop,
			// oneFileName holds the path returned for the last result.
			oneFileName = dealOneFileResult(arg, result, fileName, srcFilePath, extention);
			fileName = result.getFileName();
		}
		// More than one result always produces a zip, named from the argument's file name when one
		// is given.
		boolean zip = results.size() > 1;
		if (zip) {
			extention = ".zip";
			if (!StringUtils.isBlank(arg.getFileName())) {
				fileName = arg.getFileName();
			}
		}
		String resultFile = null;
		// ExtMode 1 copies the output into savepath, creating that folder if needed. Every other
		// mode returns the temp file itself.
		switch (arg.getExtMode()) {
		case 1:
			String sourceFile = null;
			if (!FileUtil.checkDirExist(arg.getSavepath())) {
				FileUtil.createDirectory(arg.getSavepath());
			}
			if (zip) {
				sourceFile = arg.getSavepath() + File.separator + fileName + ".zip";
				try {
					String zipFile = StringUtils.trimEnd(rootPath, '/', '\\') + File.separator + fileName + ".zip";
					ZipUtil.zip(srcFilePath, zipFile);
					// Returns null if zipping left no archive behind.
					if (!FileUtil.checkExist(zipFile)) {
						return null;
					}
					FileUtil.copyFile(zipFile, sourceFile);
				} catch (Exception e) {
					throw e;
				}
			} else {
				sourceFile = arg.getSavepath() + File.separator + fileName + extention;
				// Returns null when the file written for the last result does not exist.
				if (!FileUtil.checkExist(oneFileName)) {
					return null;
				}
				FileUtil.copyFile(oneFileName, sourceFile);
			}
			resultFile = sourceFile;
			break;
		default:
			if (zip) {
				String zipFile = StringUtils.trimEnd(rootPath, '/', '\\') + File.separator + fileName + ".zip";
				ZipUtil.zip(srcFilePath, zipFile);
				resultFile = zipFile;
			} else {
				resultFile = oneFileName;
			}
			break;
		}
		// Removing the writable root prefix makes temp paths relative to it. A save path outside
		// that root stays as given.
		String root = PathFileHelper.getApplicationWritablePath("", true);
		resultFile = resultFile.replace(root, "");
		FetchRenderFileResult result = new FetchRenderFileResult();
		// Example: a fileName of "report" and a zip gives "report.zip".
		result.setFileName(fileName + extention);
		result.setFilePath(resultFile);
		return result;
	}
	
	/**
	 * Writes a result's bytes to a unique file under rootPath. This happens only when the result
	 * has a file guid, data and error code 0; otherwise it returns null. A nameless result takes
	 * the fallback fileName, and a non-empty DIR_NAME adds a subfolder.
	 */
	private static String dealOneFileResult(FetchRenderFileArgument arg, FetchRenderFileResult result, String fileName,
			String rootPath, String extention) {
		
		if (result != null && !StringUtils.isBlank(result.getFileGuid()) && result.getData() != null
				&& result.getErrorCode() == 0) {
			if (!FileUtil.checkDirExist(rootPath)) {
				FileUtil.createDirectory(rootPath);
			}
			if(StringUtils.isEmpty(result.getFileName())){
				result.setFileName(fileName);
			}
			// This requires the argument's input data to be non-null.
			String dirName = Convert.toString(arg.getInputData().get("DIR_NAME"));
			if(!StringUtils.isEmpty(dirName)){
				rootPath = rootPath + dirName + "/";
			}
			String tempFileName = getDestFileName(result.getFileName(), rootPath, extention, 0);
			try {
				FileUtil.writeFile(tempFileName, result.getData());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return tempFileName;
		}
		return null;
	}
	
	/**
	 * xls maps to ".xlsx" and qrcode to an empty extension, which each result is expected to
	 * supply. Every other type uses a dot followed by the enum constant's name.
	 */
	private static String getExtention(FileType fileType) {
		String extention = "";
		switch (fileType) {
		case xls:
			extention = ".xlsx";
			break;
		case qrcode:
			//二维码文件导出时，文件后缀根据实际获取
			break;
		default:
			extention = "." + fileType.name();
			break;
		}
		return extention;
	}

	/**
	 * Probes candidate names recursively and creates an empty file to claim the first free one.
	 * Example: if report.docx exists, report(1).docx is tried, then report(2).docx, and so on.
	 */
	private static String getDestFileName(String fileName, String rootPath, String extention, int num) {
		String tempFileName = null;
		if (num == 0) {
			tempFileName = rootPath + fileName + extention;
		} else {
			tempFileName = rootPath + fileName + "(" + num + ")" + extention;
		}
		if (!FileUtil.checkExist(tempFileName)) {
			FileUtil.createFile(tempFileName);
		} else {
			num++;
			return getDestFileName(fileName, rootPath, extention, num);
		}
		return tempFileName;
	}

	/**
	 * 导出数据
	 * 
	 * @param arg
	 *            参数
	 * @param dsArg
	 *            数据源相关配置
	 * @param data
	 *            数据结果
	 * @param extArgument
	 *            扩展参数
	 * @param results
	 *            执行结果集
	 * @throws Exception
	 */
	private static void exportTemplateDataInternal(FetchRenderFileArgument arg, TemplateFileRenderDSArg dsArg,
			SelectListResult data, MobileDictionary extArgument, List<FetchRenderFileResult> results) throws Exception {
		// The data-source type map is copied into a new context. Each template file in
		// getTempFiles is then rendered into its own UUID-named .dat file under the day's
		// expFiles/<type> folder.
		Map<String, Integer> dataSourceCfgs = dsArg != null ? dsArg.getDataSourceDsType() : null;
		FileType fileType = FileType.valueOf(arg.getFileType());
		ATemplateFileRender templateFileRender = getTemplateFileRender(fileType);
		ATemplateFileRenderContext context = templateFileRender.createContext();
		if (dataSourceCfgs != null) {
			context.getDataSourceDsType().putAll(dataSourceCfgs);
		}
		initContextData(context, arg, dsArg, data, extArgument);
		for (FetchRenderFileResult fileResult : arg.getTempFiles()) {
			String pathFile = PathFileHelper.getApplicationDayRelatedWritablePath(AppContext.getCurrentAppId(), true,
					"expFiles", fileType.name());
			FetchRenderFileResult result = new FetchRenderFileResult();
			result.setFileGuid(GeneralUtil.UUID() + ".dat");
			pathFile += result.getFileGuid();
			try (OutputStream streamWriter = new FileOutputStream(pathFile, false)) {
				context.setTemplateFile(fileResult.getFilePath());
				templateFileRender.render(context, streamWriter);
				// The final flag passed to fillResult is false only when the action is
				// "CreateNoData".
				ATemplateFileRender.fillResult(result, pathFile, 0, !"CreateNoData".equals(arg.getAction()));
				// The file name and extension are read from the context after rendering, so
				// whatever the renderer set there is used.
				result.setFileName(context.getFileName());
				result.setExtName(context.getExtName());
				results.add(result);
			}
		}
	}

	/**
	 * @param context
	 *            执行上下文
	 */
	static void initContextData(ATemplateFileRenderContext context, FetchRenderFileArgument arg,
			TemplateFileRenderDSArg dsArg, SelectListResult data, MobileDictionary extArgument) {
		// Both maps are emptied before filling, so the context holds only this call's data.
		context.getMapDataSources().clear();
		context.getMapSingleDataSources().clear();
		context.setFileName(arg.getFileName());
		context.setProcessId(arg.getProcessId());
		context.setArg(extArgument);
		if (data != null && data.getData() != null)
			for (SelectResult item : data.getData()) {
				// Every select result is stored under its unique id. Only sources whose configured
				// type is 0 also get a single-row dictionary under their source name.
				context.getMapDataSources().put(item.getUniqueId(), item.getResult());
				if (context.getDataSourceDsType().containsKey(item.getUniqueId())) {
					Integer dsType = context.getDataSourceDsType().get(item.getUniqueId());
					if (dsType == 0) {// 是table
						MobileDictionary dictionary = null;
						// An empty table still maps to an empty dictionary. Otherwise only the
						// first row is used, and rows that are not dictionaries are converted
						// through BeanHelper.
						if (item.getResult().size() == 0) {
							dictionary = new MobileDictionary();
						} else {
							Object object = item.getResult().get(0);
							if (object instanceof MobileDictionary) {
								dictionary = (MobileDictionary) object;
							} else {
								dictionary = new MobileDictionary();
								BeanHelper.entityToMap(object, dictionary);
							}
							// If the data-source argument names a file key, the first row's value
							// of that property becomes the output file name, but only when it is
							// non-empty.
							if (dsArg != null && !StringUtils.isEmpty(dsArg.getFileKey())) {
								RefObject<String> val = new RefObject<>();
								String fileName = null;
								if (PropertyValueHelper.getValue(object, dsArg.getFileKey(), val))
									fileName = val.getArgValue();
								// When directory names are needed, the row's NAME property is
								// written into the input data's DIR_NAME. exportTemplateData reads
								// it back later. This requires the input data to be non-null.
								if(dsArg.isNeedDirName()){//有动态生成目录的时候
									if (PropertyValueHelper.getValue(object, "NAME", val)){
										String dirName = val.getArgValue();
										if(!StringUtils.isEmpty(dirName)){
											arg.getInputData().put("DIR_NAME", dirName);
										}
									}
								}
								if (!StringUtils.isEmpty(fileName))
									context.setFileName(fileName);
							}

						}
						context.getMapSingleDataSources().put(item.getSourceName(), dictionary);
					}
				}
			}
	}

	/**
	 * 获取渲染类型
	 * 
	 * @param fileType
	 *            文件类型
	 */
	static ATemplateFileRender getTemplateFileRender(FileType fileType) {
		// The bean name is the enum name followed by "TemplateFileRender". xls and jpg are mapped
		// to the excel and image render beans, and ContextManager.find looks the bean up by that
		// name.
		String type = fileType.name() + "TemplateFileRender";
		switch (fileType) {
		case xls:
			type = "excelTemplateFileRender";
			break;
		case jpg:
			type = "imageTemplateFileRender";
			break;
		default:
			break;
		}
		return ContextManager.find(type, ATemplateFileRender.class);
	}

}
