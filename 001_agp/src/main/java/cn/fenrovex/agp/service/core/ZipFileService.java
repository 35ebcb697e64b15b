package cn.fenrovex.agp.service.core;

/**
 * The passwd flag only says whether a password is used; no password value is passed in.
 */
public interface ZipFileService {
	/**
	 * 对指定的文件进行压缩
	 * @param sourcePath 需要压缩的文件所在的目录
	 * @param targetFileName 压缩后的文件名称
	 * @param passwd 压缩文件是否需要密码
	 */
	Object compress(String sourcePath, String targetFileName,  boolean passwd);

	/**
	 * 对指定的文件进行解压缩
	 * @param sourcePath 需要解压缩的文件所在的目录
	 * @param targetPath 解压缩后文件存放的位置
	 * @param passwd 压缩文件是否需要密码
	 */
	Object decompress(String sourcePath, String targetPath,  boolean passwd);
}
