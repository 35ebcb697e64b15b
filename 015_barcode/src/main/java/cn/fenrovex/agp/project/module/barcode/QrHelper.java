/*
 * Turns a QR configuration into a Base64 PNG string and keeps each rendered image as a file named
 * by an MD5 hash of its content and style settings. The argument overload resolves an expression
 * in the input data against the argument before delegating. The configuration overload parses the
 * sizes and builds the hash. Under one static lock it either renders a new image, with an optional
 * logo from attachments or configured images, or reuses the existing file, then reads and encodes
 * it. Rendering maps the settings onto a QrConfig through generateQRCode.
 */
package cn.fenrovex.agp.project.module.barcode;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.project.module.barcode.common.QrCodeUtil;
import cn.fenrovex.agp.project.module.barcode.common.QrConfig;
import cn.fenrovex.agp.service.core.IIndexService;
import cn.fenrovex.agp.service.core.util.AttachHelper;
import cn.fenrovex.agp.service.model.doc.AttachFetchImageArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchResult;
import cn.fenrovex.agp.service.model.ui.QRCodeArgument;
import cn.fenrovex.agp.service.model.ui.SysUIQRCode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;

import org.springframework.util.Assert;

public class QrHelper {
	protected Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * All callers share this one lock, so the check, render, write and read of a file cannot
	 * interleave between threads that produce the same file name.
	 */
	static final Lock lockObj = new ReentrantLock();

	/**
	 * 根据业务数据产生二维码图片的Base64字符串
	 * @param codeArg
	 * @return
	 */
	public static MobileString generateQRBase64(QRCodeArgument codeArg) {
		SysUIQRCode qrCode = SerializeFactory.clone(codeArg.getQrCode());
		//重设二维码内容
		RefObject<String> text = new RefObject<>();
		if( ExpressHelper.isExpress(qrCode.getInputData()) ){
			// The input data is replaced only when replace reports success; otherwise the raw
			// expression text stays as the code content.
			if ( ExpressHelper.replace(qrCode.getInputData(), text, new Object[]{codeArg}) ) {
				qrCode.setInputData(text.argValue);
			}
		}
		return new MobileString(QrHelper.generateQRBase64(qrCode));
	}
	
	/**
	 * 根据二维码配置产生二维码图片的Base64字符串
	 * @param qrCode
	 * @return
	 */
	public static String generateQRBase64(SysUIQRCode qrCode) {
		Assert.notNull(qrCode,"二维码获取失败,SysUIQRCode参数为空。");
		String text = qrCode.getInputData();
		// Blank content becomes a single space so that a code is still produced and the hash key
		// stays defined.
		if(StringUtils.isBlank(text)) text = " ";
		int w = 0,h = 0,qzW = 0;
		
		//边框大小
		if(StringUtils.isNotBlank(qrCode.getQuietZoneSize()))qzW = Integer.parseInt(qrCode.getQuietZoneSize());
		if(StringUtils.isNotBlank(qrCode.getSideLength())){
    		// Side length is "W,H" or just "W": "300" gives a 300x300 image, while "300,200" gives
    		// w=300 and h=200.
    		List<String> s = StringUtils.splitRemoveEmpty(qrCode.getSideLength(), ",");
    		if(s.size() > 0 && StringUtils.isNotBlank(s.get(0))) {
    			w = Integer.parseInt( s.get(0));
    			if(s.size() > 1 && StringUtils.isNotBlank(s.get(1))) {
    				h = Integer.parseInt( s.get(1));
    			}else h = w;
    		}
		}
		// A missing, zero or negative size in either direction resets both sides to 500x500.
		if(h<=0 || w<=0) { h=500;w=500;}
		
		
		String featureStr = String.format("%s_%s_%s_%s_%s_%s_%s_%s"
				, text, qrCode.getLogo(), w, h, qzW
				, qrCode.getPiccolor(), qrCode.getLogoshape(), qrCode.getLocpointstyle());
		// Identical settings yield the same 32-hex-digit name, so a repeat request finds the
		// earlier file instead of rendering again.
		String fileName = String.format("%s.qrimage", getMD5(featureStr));
		lockObj.lock();
		try {
			//指定本地存储路径(/image 生成二维码存放文件夹) 
			String pathFile = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true, "Image") + fileName;
			// When the file exists, the logo fetch and the rendering are both skipped and only the
			// read below runs.
			boolean isExist = FileUtil.checkExist(pathFile);
			
			if (!isExist) {
				BufferedImage logo = null;
				if (StringUtils.isNotBlank(qrCode.getLogo())) {
					//获取logo附件
					if (Convert.equals(qrCode.getPicSrc(), 1)) {					
						AttachFetchImageArgument arg = new AttachFetchImageArgument();
						arg.setPointId(qrCode.getLogo());
						AttachFetchResult result = AttachHelper
								.getAttachProvide(arg.getRefId(), arg.getAttachType()).loadAttachImage(arg);
						// Missing attachment data leaves logo null, and the code is then rendered
						// without a logo.
						if (result != null && result.getData() != null) {
							logo = ImageIO.read(new ByteArrayInputStream(result.getData()));
						}
					} else {// logo图片
						byte[] img = IIndexService.instance().fetchCfgImage(qrCode.getLogo(), qrCode.getAppId());
						if (img != null) {
							logo = ImageIO.read(new ByteArrayInputStream(img));
						}
					}
				}

				BufferedImage bitmap = QrHelper.generateQRCode(text, logo, w, h, qzW
						, qrCode.getPiccolor(), qrCode.getLogoshape(), qrCode.getLocpointstyle());
				ImageIO.write(bitmap, "PNG", new File(pathFile));
			}
			//读取本地文件
			FileInputStream is = new FileInputStream(new File(pathFile));
			byte[] bytes = new byte[is.available()];
			is.read(bytes);
			is.close();
			return Convert.toBase64String(bytes);
		} catch (Exception ex) {
			// IO and rendering failures are wrapped in AppException; the finally block releases
			// the lock on both paths.
			throw new AppException(ex);
		} finally {
			lockObj.unlock();
		}
	}

	//生成图片(返回bitmap)
	public static BufferedImage generateQRCode(String text,BufferedImage logo
			, int width, int height,int qzWidth
			, String colorStr, Integer logoShape,Integer dectType) {
		// A zero or negative width returns null before any QrConfig is built.
		if (width <= 0) return null;

		QrConfig qrConfig = new QrConfig(width,height);
		qrConfig.setQuietZoneSize(qzWidth);
		qrConfig.setPiccolor(colorStr);
		qrConfig.setLogoshape(logoShape);
		qrConfig.setLocpointstyle(dectType);
		qrConfig.setImg(logo);
		return QrCodeUtil.generate(text, qrConfig);
	}
	
	//生成PNG图片字节数组
	public static byte[] generatePng(String content, QrConfig config) {
		return QrCodeUtil.generatePng(content, config);
	}

	static String getMD5(String data) {
		byte[] secretBytes = null;
		try {
			secretBytes = MessageDigest.getInstance("md5").digest(data.getBytes());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("没有md5这个算法！");
		}
		// Signum 1 keeps the digest non-negative, but toString drops leading zeros, so a digest
		// whose first byte is 0x0a prints 31 digits and the loop pads it back to 32.
		String md5code = new BigInteger(1, secretBytes).toString(16);
		while (md5code.length() < 32)
			md5code = "0" + md5code;
		return md5code;
	}
}
