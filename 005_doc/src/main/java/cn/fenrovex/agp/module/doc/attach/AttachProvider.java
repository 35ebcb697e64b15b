/*
 * Manages stored file attachments: their metadata records, temporary preview copies, thumbnails,
 * zipped batch downloads and image remark markers. Every metadata read and write goes through the
 * repository a subclass returns from getFileInfoRepository. File content is always obtained
 * through loadAttach, which the preview, image, temp-file and batch-download paths all call with
 * an AttachFetchArgument. Paths built from point ids and stored file names are checked with
 * isWithinDir before anything is written under the temp or application writable directories.
 */
package cn.fenrovex.agp.module.doc.attach;

import cn.fenrovex.agp.module.doc.attach.dao.IFileInfoRepository;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.ExecutorServiceHelper;
import cn.fenrovex.agp.platform.core.util.ZipUtil;
import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.ImageUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.IAttachProvider;
import cn.fenrovex.agp.service.model.doc.AttachAddArgument;
import cn.fenrovex.agp.service.model.doc.AttachDownloadArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchImageArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchResult;
import cn.fenrovex.agp.service.model.doc.AttachInfo;
import cn.fenrovex.agp.service.model.doc.AttachUpdateArgument;
import cn.fenrovex.agp.service.model.doc.FileResult;
import cn.fenrovex.agp.service.model.doc.PreviewFileResult;
import cn.fenrovex.agp.service.model.doc.SaveSysImageRemarksArgument;
import cn.fenrovex.agp.service.model.doc.SysAttach;
import cn.fenrovex.agp.service.model.doc.SysImageRemarks;
import cn.fenrovex.agp.service.model.doc.SysResDoc;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

public abstract class AttachProvider implements IAttachProvider {

	protected Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Static, so this one pool of three threads is shared by every instance of every subclass.
	 */
	protected static final Executor executor = ExecutorServiceHelper.newFixedThreadPool(3, "attach");

	protected abstract IFileInfoRepository getFileInfoRepository();

	public AttachInfo getAttachInfo(String pointId) {
		// When the repository returns several records for one id, only the first is used; a null
		// or empty list gives null.
		List<AttachInfo> attachs = getFileInfoRepository().getAttachInfoById(pointId);
		return attachs != null && attachs.size() > 0 ? attachs.get(0) : null;
	}

	public List<AttachInfo> getAttachInfo(String[] pointIds) {
		return getFileInfoRepository().getAttachInfoByIds(pointIds);
	}

	public MobileString getAttachName(String pointId) {
		AttachInfo attach = getAttachInfo(pointId);
		if (attach != null) {
			return new MobileString(attach.getDocName());
		}
		return null;
	}

	/**
	 * Both generateThumbnail overloads pass these two values as the target width and height.
	 */
	public static final int ThumbnailWidth = 110;
	public static final int ThumbnailHeight = 110;

	protected static final String FULLPATH = "FULLPATH";

	/**
	 * @param attachInfo
	 *            附件信息
	 */
	public PreviewFileResult createTempAttach(AttachInfo attachInfo, String pointId) {
		// The two branches produce different layouts. A PDF is copied to temp/<pointId>/<docName>
		// and served at /temp/<pointId>/<docName>. A convertible type gets the target
		// /temp/<pointId>.html and a source copy at temp/<pointId>.<ext>. An existing target file
		// is reused without fetching again.
		String tempPath = PathFileHelper.getTempPath();
		String returnValue = null;
		String srcFilePath = null;
		PreviewFileResult result = new PreviewFileResult();
		File tempFile = new File(tempPath);
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
		// 源文件
		File srcFile = null;
		// PDF 直接取源文件
		if (isPdf(attachInfo.getExtName())) {
			// Example: tempPath "/t/", pointId "p1", docName "a.pdf" gives srcFilePath
			// "/t/p1/a.pdf" and returnValue "/temp/p1/a.pdf".
			returnValue = "/temp/" + pointId + "/" + attachInfo.getDocName();
			srcFilePath = tempPath + pointId + "/" + attachInfo.getDocName();
			// A docName holding ".." segments can normalize to a path outside the temp directory;
			// such names give null before any file is created.
			if (!isWithinDir(tempPath, srcFilePath)) {
				return null;
			}
			srcFile = new File(srcFilePath);
			if (srcFile.exists()) {
				result.setHtmlFile(returnValue);
				return result;
			}
			try {
				if (srcFile.exists()) {
					result.setHtmlFile(returnValue);
					return result;
				}

				// The explicit-path overload creates the missing pointId subfolder before writing.
				if (!createTempFile(attachInfo, srcFilePath)) {
					return null;
				}
			} catch (Exception ex) {
				throw ex;
			}
			result.setHtmlFile(returnValue);
			return result;
		} else if (canToHtml(attachInfo.getExtName())) {
			// 临时文件 PointId.html
			String destFile = tempPath + pointId + ".html";
			returnValue = "/temp/" + pointId + ".html";
			File dstFile = new File(destFile);
			if (dstFile.exists()) {
				result.setHtmlFile(returnValue);
				return result;
			}

			// 将文件保存为 PointId.ext
			srcFilePath = tempPath + pointId + "." + FileUtil.getExtension(attachInfo.getDocName());
			if (dstFile.exists()) {
				result.setHtmlFile(returnValue);
				return result;
			}
			// srcFile is still null in this branch, so the result depends on the one-argument
			// createTempFile call.
			if (null != srcFile && srcFile.exists() || createTempFile(attachInfo)) {
				result.setHtmlFile(returnValue);
				result.setSrcFile(srcFilePath);
				// Only this branch sets the flag, telling the caller that the HTML at returnValue
				// has not been produced yet and must be made from srcFile.
				result.setNeedMKPreFile(true);
				return result;
			}
		}
		// Reached for extensions that are neither PDF nor in EXTENSIONS, or when the source copy
		// could not be created.
		return null;
	}

    /*  从服务器上拉取文件并写入 fileName,
    *
    * fileName 文件路径
    */
	public boolean createTempFile(AttachInfo attachInfo,String fileName) {
		// fetchAll asks loadAttach for the whole file in one result rather than a single package.
		AttachFetchArgument arg = new AttachFetchArgument();
		arg.setPointId(attachInfo.getDocId());
		arg.setFetchAll(true);
		AttachFetchResult rt = loadAttach(arg);
		if (rt != null && rt.getData() != null) {
			// With a blank fileName the copy goes to the temp directory as <docId>.<ext> and is
			// path-checked. With a caller-supplied path only its parent directories are created.
			if(StringUtils.isBlank(fileName)) {
				String destPath = PathFileHelper.getTempPath();
	        	File file = new File(destPath);
	        	if(!file.exists()) {
	        		file.mkdirs();
	        	}
	        	fileName = destPath+arg.getPointId()+"."+FileUtil.getExtension(attachInfo.getDocName());
	        	if (!isWithinDir(destPath, fileName)) {
	        		return false;
	        	}
	        }else {
	        	FileUtil.mkParentDirs(new File(fileName));
	        }
				// Write exceptions are printed and not rethrown. The true result means only that
				// data was fetched.
				try (OutputStream outputStream = new FileOutputStream(fileName)) {
					// 写入数据到文件
					outputStream.write(rt.getData());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			return true;
		}
		return false;
	}

	@Override
	public SysAttach loadAttachThumbnail(String pointId) {
		// Built only from the stored metadata record; no file content is loaded.
		AttachInfo attach = getAttachInfo(pointId);
		if (attach != null) {
			SysAttach sysAttach = new SysAttach();
			sysAttach.setThumbnail(attach.getThumbnail());
			sysAttach.setPointId(attach.getDocId());
			sysAttach.setExttype(attach.getExtName());
			return sysAttach;
		}
		return null;

	}

	/**
	 * Returns null when onlyInfo is not set, so the caller goes on to load the content. The
	 * package count is fixed at 1, and the extension has no leading dot.
	 */
	protected AttachFetchResult generateOnlyAttachInfoResult(AttachFetchArgument arg, AttachInfo attachInfo) {
		if (arg.isOnlyInfo()) {
			AttachFetchResult result = new AttachFetchResult();
			result.setPointId(attachInfo.getDocId());
			result.setFileName(attachInfo.getDocName());
			result.setPackageCount(1);
			result.setExttype(wrapExt(attachInfo.getExtName(), false));
			return result;
		}
		return null;
	}

	/**
	 * Both paths are made absolute and normalized, so ".." is resolved before the check.
	 * Path.startsWith compares whole name elements, so "/t2/x" is not inside "/t".
	 */
	private static boolean isWithinDir(String baseDir, String path) {
		Path base = Paths.get(baseDir).toAbsolutePath().normalize();
		return Paths.get(path).toAbsolutePath().normalize().startsWith(base);
	}

	/**
	 * Examples: (".PDF", false) gives "PDF", ("pdf", true) gives ".pdf", and a blank ext gives "".
	 * Case is never changed.
	 */
	protected String wrapExt(String ext, boolean dot) {
		if (StringUtils.isBlank(ext))
			return "";

		ext = ext.trim();
		if (ext.startsWith(".") && !dot) {
			return StringUtils.trimStart(ext, '.');
		} else if (!ext.startsWith(".") && dot) {
			return "." + ext;
		}
		return ext;
	}

	@Override
	public AttachFetchResult loadAttachImage(AttachFetchImageArgument argument) {
		/*
		 * 先获取第一包的数据，分2种情况，1.非图片，清空数据只返回类型 2.图片 取包数量，如果包大于1，取整个文件返回
		 */

		AttachFetchArgument arg = new AttachFetchArgument();
		arg.setPointId(argument.getPointId());
		arg.setFetchAll(false);
		arg.setPackageNumber(-1);
		arg.setAttachType(argument.getAttachType());
		arg.setProperties(argument.getProperties());
		arg.setFilePath(argument.getFilePath());
		AttachFetchResult result = loadAttach(arg);
		if (result == null)
			return null;

		// The extension is lowercased before the image test.
		if (SysAttach.isImage(result.getExttype().toLowerCase())) {
			// A second loadAttach with fetchAll runs only for multi-package images. A
			// single-package image already holds all its data in the first result.
			if (result.getPackageCount() > 1) {
				arg.setFetchAll(true);
				result = loadAttach(arg);
			}
		} else {
			// Non-images keep their metadata, such as exttype and package count, but carry no
			// bytes.
			result.setData(null);
		}
		return result;
	}

	/**
	 * Reads the whole file into memory. Types that are neither image nor video, and read errors
	 * (which are logged), give null.
	 */
	public byte[] generateThumbnail(String fileName, String extType) {
		try {
			if (SysAttach.isImage(extType))
				return generateImageThumbnail(Files.readAllBytes(Paths.get(fileName)), ThumbnailWidth, ThumbnailHeight);
			else if (SysAttach.isVideo(extType))
				return generateVideoThumbnail(Files.readAllBytes(Paths.get(fileName)), ThumbnailWidth, ThumbnailHeight);
			else
				return null;
		} catch (IOException e) {
			log.error(e);
			return null;
		}
	}

	public byte[] generateThumbnail(byte[] bytes, String extType) {
		try {
			if (SysAttach.isImage(extType))
				return generateImageThumbnail(bytes, ThumbnailWidth, ThumbnailHeight);
			else if (SysAttach.isVideo(extType))
				return generateVideoThumbnail(bytes, ThumbnailWidth, ThumbnailHeight);
			else
				return null;
		} catch (IOException e) {
			log.error(e);
			return null;
		}
	}

	public String getIDByFileName(String fileName) {
		return getFileInfoRepository().getIDByFileName(fileName);
	}

	private byte[] generateVideoThumbnail(byte[] bytes, int ThumbnailWidth, int ThumbnailHeight) {

		return null;
	}

	/**
	 * The result is PNG bytes whatever the source format. Decoding and resizing are done by
	 * ImageUtil with mode 2.
	 */
	protected byte[] generateImageThumbnail(byte[] fileBytes, int ThumbnailWidth, int ThumbnailHeight)
			throws IOException {
		BufferedImage srcImage = ImageUtil.readMemoryImage(fileBytes);
		BufferedImage image = ImageUtil.changeImageSize(srcImage, ThumbnailWidth, ThumbnailHeight,
				2);
		return ImageUtil.imageToPng(image);
	}

	protected boolean insertFileInfo(AttachAddArgument arg, byte[] thumb) {
        AttachInfo attach =new AttachInfo();;
        attach.setDocId( arg.getPointId());
        // The catalog is a six-digit year-month string taken from the current date.
        attach.setCatlog(DateUtil.formatDate(new Date(), "yyyyMM"));
        attach.setThumbnail(thumb);
        attach.setDocName(arg.getFileName());
        // A file name without a dot gets an empty extension; otherwise the extension is stored
        // without its dot.
        attach.setExtName(arg.getFileName().contains(".") ? wrapExt(FileUtil.getExtension(arg.getFileName()), false) : "");
        attach.setDocSize(arg.getFileSize());
        attach.setRecDate(new Date());
        attach.setAppId(arg.getAppId());
        attach.setPhyAddress(arg.getPhyadoress());
        // With no current user, the record keeps no recording user id.
        if(AppContext.getCurrentUser()!=null)
        	attach.setRecuserid(AppContext.getCurrentUser().getId());
        attach.setFullPath(arg.getFilePath());
        // Success means the repository reported at least one inserted row.
        return getFileInfoRepository().insertAttachInfo(attach) > 0;
	}
	
	protected void updateFileInfo(AttachInfo attach, AttachUpdateArgument arg, byte[] thumb) {
		// A null record is ignored. Otherwise the passed object itself is changed and then
		// persisted. Its catalog, record date, physical address and full path are left as they
		// were.
		if(attach == null) return;
		attach.setDocId( arg.getPointId());
        attach.setThumbnail(thumb);
        attach.setDocName(arg.getFileName());
        attach.setExtName(arg.getFileName().contains(".") ? wrapExt(FileUtil.getExtension(arg.getFileName()), false) : "");
        attach.setDocSize(arg.getFileSize());
        attach.setAppId(arg.getAppId());
        if(AppContext.getCurrentUser()!=null)
        	attach.setRecuserid(AppContext.getCurrentUser().getId());
        getFileInfoRepository().updateAttachInfo(attach);
	}

	protected void insertResDoc(AttachAddArgument arg) throws SQLException {
		SysResDoc resDoc = new SysResDoc();
		// Each link row gets a fresh random id, so adding the same document twice creates two link
		// rows.
		resDoc.setRecId(UUID.randomUUID().toString());
		// Links the document to a resource (refId) and a resource instance (refAId).
		resDoc.setResId(arg.getRefId());
		resDoc.setResInsId(arg.getRefAId());
		resDoc.setDocId(arg.getPointId());
		resDoc.setDocName(arg.getFileName());
		resDoc.setDocOrder(arg.getDocOrder());
		resDoc.setExtName(arg.getFileName().contains(".") ? wrapExt(FileUtil.getExtension(arg.getFileName()), false) : "");
		resDoc.setDocSize(arg.getFileSize());
		resDoc.setAppId(AppContext.getCurrentAppId()); //APPID存当前APPID
		resDoc.setRecDate(new Date());
		if(AppContext.getCurrentUser()!=null)
			resDoc.setRecuserid(AppContext.getCurrentUser().getId());

		if (arg.getProperties() != null) {
			// This assumes DOCTYPE holds a String. Any other value type throws
			// ClassCastException.
			String value = arg.getProperties().get("DOCTYPE");
			// DOCTYPE is copied only when the key is present and non-null; otherwise the doc type
			// stays unset.
			if (value != null)
				resDoc.setDocType(value);
		}

		getFileInfoRepository().insertResDoc(resDoc);
	}

	protected boolean deleteInfo(String[] pointIds) {
		// A null or empty array returns false without touching the repository. Otherwise the
		// attachment records are deleted before the resource links.
		if (pointIds != null && pointIds.length != 0) {
			getFileInfoRepository().deleteAttachInfoByIds(pointIds);
			getFileInfoRepository().deleteResDocByIds(pointIds);
			return true;
		}
		return false;
	}

	protected boolean deleteOneInfo(String pointId) {
		// Returns true whatever the repository actually deleted.
		getFileInfoRepository().deleteAttachInfo(pointId);
		getFileInfoRepository().deleteResDoc(pointId);
		return true;
	}

	/**
	 * Empty by default; subclasses can override it to remove further data for a point id.
	 */
	protected void deleteOtherInfo(String pointid) {
	}

	public FileResult batchDownloadAttach(AttachDownloadArgument arg) {
		// Point ids come as one comma-separated string, e.g. "a,b" becomes ["a","b"]. A null root
		// path is treated as "".
		if (StringUtils.isNotBlank(arg.getPointIds()))
			return batchDownloadFiles(arg.getPointIds().split(","),arg.getRootpath()==null? "" : arg.getRootpath());
		return null;
	}

	protected FileResult batchDownloadFiles(String[] pointIds,String fullPath) {
		if (pointIds == null || pointIds.length == 0) {
			return null;
		}
		
		List<String> fileList = new ArrayList<>();
		// A fresh task id names both the working directory and the zip, so concurrent batches do
		// not share files.
		String taskid = GeneralUtil.UUID();
		try {
			
		 String filePath = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(),
				false, new String[] { taskid });
		
		  for(String pointId : pointIds) {
			  AttachFetchArgument fetchArg = new AttachFetchArgument();
				fetchArg.setPointId(pointId);
				fetchArg.setFetchAll(true);
				fetchArg.setPackageNumber(-1);
				AttachFetchResult ret = loadAttach(fetchArg);
				if (ret != null && ret.getData() != null) {
					String pathFile = null;
					// The root path is stripped from the stored full path to keep relative
					// folders. Example: root "/root", full path "/root/a/b" and file "x.txt" give
					// filePath + "/a/b/x.txt". String.replace removes every occurrence, not just a
					// leading one.
					if(StringUtils.isNotBlank(ret.getFullPath()))
						pathFile = filePath+ret.getFullPath().replace(fullPath, "")+"/"+ret.getFileName();
					else
						 pathFile = filePath +ret.getFileName();
					 // Entries whose combined path escapes the task directory are skipped and
					 // leave no file.
					 if (!isWithinDir(filePath, pathFile))
						 continue;
					 FileUtil.writeFile(pathFile, ret.getData());
					 // Two results that map to the same path overwrite one file, which is listed
					 // once.
					 if(!fileList.contains(pathFile)) fileList.add(pathFile);
				} 
		  }

		  if(!fileList.isEmpty()) {
			  // The zip sits in the writable path obtained with the flag set to true. It is
			  // created only when at least one file was written, and the working directory is then
			  // deleted.
			  String zipfile = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(),true)+taskid+".zip";
			  try {
				ZipUtil.zip(filePath, zipfile);
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			FileUtil.deleteDir(filePath);
		  }
		} catch (IOException e) {
			log.warn(e);
		}

		FileResult fr = new FileResult();
		// The returned path is relative: the current app id, then <taskid>.zip.
		fr.setFilePath(String.format("%s/%s", AppContext.getCurrentAppId(), taskid + ".zip"));

		return fr;
	}

	protected String getProperty(Map<String, String> properties, String name) {
		String value = null;
		// A value in the argument map wins unless it is blank. Example: {"k": " "} falls back to
		// ConfigManager's value for "k".
		value = properties != null && properties.containsKey(name) ? properties.get(name) : null;
		if (StringUtils.isBlank(value))
			value = ConfigManager.getProperty(name);
		return value;
	}

	/**
	 * 是否PDF
	 */
	protected boolean isPdf(String ext) {
		if (StringUtils.isEmpty(ext))
			return false;
		// Example: " .PDF" is trimmed, its dot removed and the rest lowercased to "pdf", which
		// matches.
		ext = StringUtils.trimStart(ext.trim(), '.').toLowerCase();
		return "pdf".equals(ext);

	}

	// 可转换为HTML的文件扩展名
	private final static HashSet<String> EXTENSIONS = new HashSet<String>() {
		{
			// Entries are lowercase with no dot, because canToHtml normalizes the extension the
			// same way before looking it up.
			add("doc");
			add("docx");
			add("xls");
			add("xlsx");
			add("ppt");
			add("pptx");
			add("txt");
		}
	};

	/**
	 * 是否可以转为HTML
	 */
	private boolean canToHtml(String ext) {
		if (StringUtils.isEmpty(ext))
			return false;
		ext = StringUtils.trimStart(ext.trim(), '.').toLowerCase();
		return EXTENSIONS.contains(ext);
	}

	@Override
	public List<SysImageRemarks> loadImageRemarks(String imageId) {
		return getFileInfoRepository().getImageRemarks(imageId);
	}

	@Override
	public int saveImageRemarks(SaveSysImageRemarksArgument argument) {

		// Saving replaces the remarks: every existing remark for the image is deleted, then one
		// row is inserted per marker. Each row gets a new id, and the whole marker is serialized
		// as JSON into fontStyle.
		IFileInfoRepository repository = getFileInfoRepository();

		String imageId = argument.getImageId();
		String appId = AppContext.getCurrentAppId();
		List<MobileDictionary> markers = argument.getMarkers();

		// The count adds deleted and inserted rows: 2 deleted and 3 inserted return 5. Null or
		// empty markers only clear the image's remarks.
		int count = repository.deleteImageRemarks(imageId);
		if (markers != null && markers.size() > 0) {
			List<SysImageRemarks> remarks = new ArrayList<>();
			for (MobileDictionary marker : markers) {
				SysImageRemarks remark = new SysImageRemarks();
				remark.setRemarkId(GeneralUtil.UUID());
				remark.setImageId(imageId);
				remark.setFontStyle(SerializeFactory.toJson(marker));
				remark.setAppId(appId);
				remarks.add(remark);
			}

			count += repository.insertImageRemarks(remarks);
		}

		return count;
	}

}
