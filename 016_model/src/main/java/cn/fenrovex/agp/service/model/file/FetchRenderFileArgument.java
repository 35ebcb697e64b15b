/*
 * Gathers the input for rendering a template file: target ids, file type and name, export type,
 * data-source arguments, an input dictionary and a list of temporary file results. The list and
 * dictionary members are created lazily, by the add helpers or by getInputData on first use.
 * setImagesByBase64 decodes each Base64 image in a map into a PNG in the current application's
 * writable "temp" folder, naming each file after processId and the map key. processId therefore
 * has to be set before that call; otherwise String.format writes "null" into every name.
 */
package cn.fenrovex.agp.service.model.file;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.FileUtil;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class FetchRenderFileArgument extends PropertyEntity {
	private static final long serialVersionUID = 1L;
	private String instId;
	private String appId;
	private String fileType;
	private String action;
	private String fileGuid;
	private int packageNumber;
	
	private String fileName;
	private MobileDictionary inputData;// 作为数据源传入
	private int extMode;// 模板扩展模式：默认为0（表示新建MD模板）无注册模式 置为1（表示引用过程分类）注册模式
	
	private String savepath;
	private String processId;
	private String recordid;
	private String version;
	
	private int exportType;// 0：word 1: pdf
	/**
	 * Null until addDsArgs or setDsargs runs, so getDsargs can return null.
	 */
	private List<TemplateFileRenderDSArg> dsargs;
	/**
	 * Package-private with no initializer; it stays null until addTempFile or setTempFiles.
	 */
	List<FetchRenderFileResult> tempFiles;
	

	/**
	 * Creates the list on first use, then appends a new result with only fileName filled in.
	 * Repeated names are appended again, not merged.
	 */
	public void addTempFile(String fileName) {
		if (tempFiles == null)
			tempFiles = new ArrayList<FetchRenderFileResult>();

		FetchRenderFileResult file = new FetchRenderFileResult();
		file.setFileName(fileName);
		tempFiles.add(file);
	}

	/**
	 * Same lazy creation as addTempFile; the argument is appended as passed.
	 */
	public void addDsArgs(TemplateFileRenderDSArg dsArg) {
		if (dsargs == null)
			dsargs = new ArrayList<>();
		dsargs.add(dsArg);
	}

	/**
	 * Replaces a missing dictionary with an empty one and stores it, so callers can add entries
	 * straight to the returned object. This holds even after setInputData(null).
	 */
	public MobileDictionary getInputData() {
		if (inputData == null) {
			inputData = new MobileDictionary();
		}
		return inputData;
	}

	/**
	 * For each entry, the key becomes part of the file name and the value is the image data. For
	 * example, processId "p1" and key "k2" give "fcp1_k2.png" under the temp folder.
	 */
	public void setImagesByBase64(Map<String, String> imageBase64) {
		if (imageBase64 != null) {
			for (Map.Entry<String, String> ent : imageBase64.entrySet()) {
				String partInsId = ent.getKey();
				String base64 = ent.getValue();
				try {
					// The folder comes from AppContext.getCurrentAppId(), not from this object's
					// appId field.
					String path = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true,"temp");
					String fileName = PathFileHelper.unionFilePath(path,
							String.format("fc%s_%s.png", processId, partInsId));
					// Entries whose resolved name falls outside the temp folder are skipped
					// without writing.
					if (!isInsideFolder(path, fileName))
						continue;
					// Strips a data-URI header up to the first comma. For example,
					// "data:image/png;base64,AAAA" becomes "AAAA". Values without that prefix are
					// decoded as they are.
					if (base64.startsWith("data:image/"))
						base64 = base64.substring(base64.indexOf(",") + 1);
					// Malformed Base64 makes decode throw IllegalArgumentException. The
					// IOException handler below does not catch it, so the method exits before the
					// map is cleared.
					FileUtil.writeFile(fileName, Base64.getDecoder().decode(base64));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Empties the caller's own map, including any entries that were skipped.
			imageBase64.clear();
		}
	}

	/**
	 * Normalizes both paths to absolute form and requires the target to lie strictly below the
	 * folder. The folder itself returns false, and a syntactically invalid path also returns
	 * false. For example, with folder /a/temp, the file /a/temp/../x.png normalizes to /a/x.png
	 * and is rejected. Path.startsWith compares whole name elements, so /a/temp2/x.png is rejected
	 * too.
	 */
	private static boolean isInsideFolder(String folder, String file) {
		try {
			Path base = Paths.get(folder).toAbsolutePath().normalize();
			Path target = Paths.get(file).toAbsolutePath().normalize();
			return target.startsWith(base) && !target.equals(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}
	public String getInstId() {
		return instId;
	}
	public String getAppId() {
		return appId;
	}
	public String getFileType() {
		return fileType;
	}
	public String getAction() {
		return action;
	}
	public String getFileGuid() {
		return fileGuid;
	}
	public int getPackageNumber() {
		return packageNumber;
	}
	public String getFileName() {
		return fileName;
	}
	public int getExtMode() {
		return extMode;
	}
	public String getSavepath() {
		return savepath;
	}
	public String getProcessId() {
		return processId;
	}
	public String getRecordid() {
		return recordid;
	}
	public String getVersion() {
		return version;
	}
	public int getExportType() {
		return exportType;
	}
	public List<TemplateFileRenderDSArg> getDsargs() {
		return dsargs;
	}
	public List<FetchRenderFileResult> getTempFiles() {
		return tempFiles;
	}
	public void setInstId(String instId) {
		this.instId = instId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public void setFileGuid(String fileGuid) {
		this.fileGuid = fileGuid;
	}
	public void setPackageNumber(int packageNumber) {
		this.packageNumber = packageNumber;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setInputData(MobileDictionary inputData) {
		this.inputData = inputData;
	}
	public void setExtMode(int extMode) {
		this.extMode = extMode;
	}
	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}
	public void setProcessId(String processId) {
		this.processId = processId;
	}
	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setExportType(int exportType) {
		this.exportType = exportType;
	}
	public void setDsargs(List<TemplateFileRenderDSArg> dsargs) {
		this.dsargs = dsargs;
	}
	public void setTempFiles(List<FetchRenderFileResult> tempFiles) {
		this.tempFiles = tempFiles;
	}
	
}
