/*
 * Converts office documents through helper utilities, and batch-converts stored attachments
 * between PDF and Word. Office-to-PDF and HTML-to-Word calls go straight to PoiHelper.
 * pdfWordConvert splits a comma-separated id list and loads each attachment through the attach
 * provider. Byte content is first written into an application temp folder. Each file is converted,
 * any attachment already stored under the derived id is deleted, and the output is added as a new
 * attachment. Every id adds one entry to the result, with a null new id when loading or conversion
 * fails.
 */
package cn.fenrovex.agp.module.doc.office.service;

import cn.fenrovex.agp.module.doc.office.model.PdfWordConvertArgument;
import cn.fenrovex.agp.module.doc.office.model.PdfWordConvertResult;
import cn.fenrovex.agp.module.doc.office.util.PdfToWord;
import cn.fenrovex.agp.module.doc.office.util.PoiHelper;
import cn.fenrovex.agp.module.doc.office.util.WordToPdf;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.IAttachProvider;
import cn.fenrovex.agp.service.core.OfficeService;
import cn.fenrovex.agp.service.model.doc.AttachAddArgument;
import cn.fenrovex.agp.service.model.doc.AttachDeleteArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchResult;

import java.io.File;

import org.springframework.stereotype.Component;

@Component
public class OfficeServiceImpl implements OfficeService {

	@Override
	public String officeToPdf(String filePath) {
		return PoiHelper.officeToPdf(filePath);
	}

	@Override
	public byte[] htmToWord(String html, String css) {
		return PoiHelper.htmToWord(html, css);
	}

	/**
	 * The provider is looked up through IAttachProvider's static accessor on every call rather
	 * than held in a field.
	 */
	private static IAttachProvider getAttachProvider() {
		return IAttachProvider.getInstance();
	}

	/**
	 * Mode is compared case-insensitively with PdfToWordMode only. Any other mode value, including
	 * null, takes the Word-to-PDF branch.
	 */
	private static String PdfToWordMode = "PDF2DOC";// pdf转word模式
	private static String WordToPdfMode = "DOC2PDF";// word 转pdf模式

	public PdfWordConvertResult pdfWordConvert(PdfWordConvertArgument param) {
		PdfWordConvertResult result = new PdfWordConvertResult();
		// A null or empty id list marks the result unsuccessful with one error and adds no per-id
		// entries.
		if (StringUtils.isNotEmpty(param.getDocIds())) {
			IAttachProvider provider = getAttachProvider();
			// Ids are not trimmed, so "a, b" yields the point id " b".
			String[] pointIds = param.getDocIds().split(",");
			String tempPath = "";
			try {
				// If this block throws, the exception is only printed and the loop still runs with
				// whatever tempPath holds.
				tempPath = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true) + "temp";
				if (!FileUtil.checkDirExist(tempPath))
					FileUtil.createDirectory(tempPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (String id : pointIds) {
				AttachFetchArgument fetchArgument = new AttachFetchArgument();
				fetchArgument.setPointId(id);
				fetchArgument.setFetchAll(true);
				AttachFetchResult attachFetchResult = provider.loadAttach(fetchArgument);
				if (attachFetchResult != null) {
					String target = "";
					String newId = "";
					String srcFile = "";
					String file = "";
					// An attachment arrives either as bytes, written to a temp file named after
					// its id, or as a path on disk that is converted in place.
					boolean isByteData = attachFetchResult.getData() != null;
					String fileName = attachFetchResult.getFileName();
					if (isByteData) {
						try {
							file = tempPath + File.separator + id;
							FileUtil.writeFile(file, attachFetchResult.getData());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						file = attachFetchResult.getFullPath();
					}
					if (PdfToWordMode.equalsIgnoreCase(param.getMode())) {
						target = PdfToWord.pdfToWord(file);
						// Example: id "A1" with no ext char gives "A1_DOC.docx", and with ext char
						// "_x" gives "A1_x.docx". An original name "report.pdf" becomes
						// "report.docx".
						newId = id + safeStr(param.getExtChar(), "_DOC") + ".docx";
						if (StringUtils.isNotEmpty(fileName))
							fileName = FileUtil.getFileNameNoEx(fileName) + ".docx";
					} else {
						target = WordToPdf.wordToPdf(file);
						newId = id + safeStr(param.getExtChar(), "_PDF") + ".pdf";
						if (StringUtils.isNotEmpty(fileName))
							fileName = FileUtil.getFileNameNoEx(fileName) + ".pdf";

					}
					// An empty target means conversion produced nothing, so the id falls through
					// to the failure entry below.
					if (StringUtils.isNotEmpty(target)) {
						try {
							// Deleting under newId first makes a repeated conversion replace the
							// earlier output instead of adding a second attachment.
							AttachDeleteArgument deleteArgument = new AttachDeleteArgument();
							deleteArgument.setPointid(newId);
							provider.deleteAttach(deleteArgument);
							AttachAddArgument attachAddArgument = new AttachAddArgument();
							attachAddArgument.setAppId(AppContext.getCurrentAppId());
							attachAddArgument.setPointId(newId);
							// 目标文件可能在下面被删除，先取大小
							long fileSize = FileUtil.getSize(target);
							// For byte-sourced attachments, the output is read into memory and
							// both temp files are removed. For path-sourced ones, the provider
							// receives the output path and the files stay on disk.
							if (attachFetchResult.getData() != null) {
								byte[] d = FileUtil.readFileToByteArray(target);
								attachAddArgument.setData(d);
								FileUtil.deleteFile(target);
								FileUtil.deleteFile(file);
							} else {
								attachAddArgument.setFilePath(target);
							}
							if (StringUtils.isEmpty(fileName))
								fileName = newId;
							attachAddArgument.setFileName(fileName);
							attachAddArgument.setFileSize((int) fileSize);
							// The whole file is sent as a single package: number 0 of a count of
							// 1.
							attachAddArgument.setPackageCount(1);
							attachAddArgument.setPackageNumber(0);
							provider.addAttach(attachAddArgument);
							result.addIdResult(id, newId, id + "：文件不存在");
							// continue skips the failure entry below. An exception in this block
							// instead falls through to it.
							continue;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Reached when loading returns null, conversion gives no target, or storing the
				// output throws.
				result.addIdResult(id, null, id + "：文件不存在");
			}
		} else {
			result.setSuccess(false);
			result.addError("缺失文档ID参数");
		}
		return result;
	}

	/**
	 * Returns def when value is null or empty.
	 */
	private String safeStr(String value, String def) {
		if (StringUtils.isNotEmpty(value))
			return value;
		return def;
	}
}
