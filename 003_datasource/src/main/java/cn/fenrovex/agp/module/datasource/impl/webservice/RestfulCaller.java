/*
 * Sends one HTTP request through HttpURLConnection and wraps the outcome in a WebServiceResult.
 * callService resolves the method name, then builds the request: GET and DELETE parameters are
 * merged with any query string already in the URL and appended to it, while POST and PUT
 * parameters are encoded as a form, JSON or raw text and written as the body. The response's
 * Content-Type decides between two paths: a file is streamed to a temp file and registered as an
 * attachment, and anything else is read as UTF-8 text. The encode helpers are public and can be
 * used on their own; a map entry with a null key throughout means "send this value as the raw
 * string".
 */
package cn.fenrovex.agp.module.datasource.impl.webservice;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;

import cn.fenrovex.agp.platform.utils.AssertHelper;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.util.AttachHelper;
import cn.fenrovex.agp.service.model.doc.AttachAddArgument;
import cn.fenrovex.agp.service.model.webservice.WebServiceResult;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpMethod;

/**
 * 通用Restful调用类
 */
public class RestfulCaller {
	private static final Logger log = LoggerFactory.getLogger(RestfulCaller.class);
	private static final String UTF_8 = "utf-8";
	private static final String CHARSET_UTF_8 = "charset=utf-8";
	/**
	 * Maps a content type to the file extension used when a response is saved as a file;
	 * checkFileResponse matches these keys with contains, so parameters such as a charset suffix
	 * do not stop a match.
	 */
	private static Map<String, String> fileContentTypes = new HashMap<>();
	static {
		fileContentTypes.put("application/msword", "doc");
		fileContentTypes.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
		fileContentTypes.put("application/vnd.ms-excel", "xls");
		fileContentTypes.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
		fileContentTypes.put("application/vnd.ms-powerpoint", "ppt");
		fileContentTypes.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
		fileContentTypes.put("application/pdf", "pdf");
		fileContentTypes.put("application/octet-stream", "bin");
	}

	/**
	 * Compares names case-insensitively, so "post" gives POST; an unknown name such as "FETCH"
	 * gives null, which callService turns into an AppException.
	 */
	public static HttpMethod getRequestMethod(String method) {
		for (HttpMethod httpMethod : HttpMethod.values()) {
			if (StringUtils.equalsIgnoreCase(httpMethod.name(), method)) {
				return httpMethod;
			}

		}
		return null;

	}

	public static WebServiceResult callService(String url, String method, Map paras, Map<String, String> headers) {
		WebServiceResult result = new WebServiceResult();
		AssertHelper.notEmpty(url, "url 不能为空！");
		AssertHelper.notEmpty(method, "method 不能为空！");
		log.info("请求地址：" + url);
		log.info("请求方法：" + method);
		log.info("请求参数：" + paras);
		log.info("请求头：" + headers);
		HttpMethod m = getRequestMethod(method);
		if (m == null) {
			throw new AppException("不支持的请求方法： " + method);
		}
		OutputStream out = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		String response = null;
		try {
			if (m == HttpMethod.GET || m == HttpMethod.DELETE) {
				int queryStart = url.indexOf("?");
				if (queryStart > 0) {
					String queryString = url.substring(queryStart + 1);
					if (paras == null)
						paras = new LinkedHashMap();
					// encodeParas URL-encodes the values, so they are decoded back here and
					// encoded only once by encodeGetParas.
					for (Map.Entry<String, String> entry : encodeParas(queryString).entrySet()) {
						paras.put(entry.getKey(), URLDecoder.decode(entry.getValue(), UTF_8));
					}
					url = url.substring(0, queryStart);
				}
				String postParas = encodeGetParas(paras);
				result.setParams(postParas);
				if (StringUtils.isNotBlank(postParas)) {
					url = url.indexOf("?") > 0 ? url + "&" + postParas : url + "?" + postParas;
				}

			}
			log.info("处理后的REST URL : " + url);
			result.setUrl(url);
			URL address = new URL(url);
			conn = (HttpURLConnection) address.openConnection();
			setConnectionProperties(conn, m.name());
			// The Content-Type header chooses how POST and PUT bodies are encoded; without one,
			// the encoded body's shape is checked as XML, then JSON, and the matching header is
			// added before the headers are copied to the connection.
			if (m == HttpMethod.POST || m == HttpMethod.PUT) {
				String postParas = null;
				if (headers == null)
					headers = new HashMap<>();
				String contentType = headers.get("Content-Type");
				if (contentType != null) {
				    if (contentType.contains("application/x-www-form-urlencoded")) {
						postParas = paras == null ? "" : encodeFormParams(paras);
					} else {
                        postParas = encodePostPrams(paras);
                        if (postParas == null)
                            postParas = "";
                    }
				} else {
					postParas = encodePostPrams(paras);
					if (postParas == null)
						postParas = "";
					if (StringHelper.isXML(postParas)) {
						headers.put("Content-Type", "application/xml;" + CHARSET_UTF_8);
					} else if (StringHelper.isJson(postParas)) {
						headers.put("Content-Type", "application/json;" + CHARSET_UTF_8);
					} else {
						headers.put("Content-Type", "application/x-www-form-urlencoded;" + CHARSET_UTF_8);
					}

				}
				log.info("处理后的参数: " + postParas);
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
				// Content-Length counts UTF-8 bytes, not characters, so a body of "中a" gives 4.
				conn.setRequestProperty("Content-Length", postParas.getBytes(UTF_8).length + "");
				out = conn.getOutputStream();
				result.setParams(postParas);
				DataOutputStream dts = new DataOutputStream(out);
				dts.write(postParas.getBytes(UTF_8));
				dts.flush();
				dts.close();
			} else {
				if (headers != null) {
					// Accept is set before the caller's headers, so a caller-supplied Accept
					// replaces it; with null headers neither is sent.
					conn.setRequestProperty("Accept", "*/*");
					for (Map.Entry<String, String> entry : headers.entrySet()) {
						conn.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}
			}
			// 获得响应值
			in = conn.getInputStream();
			// 判断是否是文件
			String fileName = checkFileResponse(conn);
			if (fileName != null) {
				String pointId = getFileResponse(fileName, in);
				result.setData("{ \"isFile\": true, \"pointId\": \"" + pointId + "\" }");
			} else {
				response = getResponse(in);
				result.setData(response);
				// Only the first 100 characters are logged, followed by "..."; the full text stays
				// in the result.
				String logResp = response.length() > 100 ? response.substring(0, 100) + "..." : response;
				log.info("响应结果：" + logResp);
			}
			result.setStatus(1);
		} catch (Exception e) {
			log.error(e);
			throw new AppException(e);
		} finally {
			if (conn != null) {
				try {
					// Runs on success and on failure, so whenever a connection was opened the
					// status 1 set above is replaced by the HTTP response code.
					result.setStatus(conn.getResponseCode());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// 将返回信息进行记录
			result.setMsg(response);

			if (out != null)
				try {
					out.close();
				} catch (IOException ex) {
				}
			if (in != null)
				try {
					in.close();
				} catch (IOException ex) {
				}

			if (conn != null)
				conn.disconnect();
		}
		return result;
	}

	/**
	 * 检查响应内容是否是文件
	 * 
	 * @param conn
	 * @return
	 */
	private static String checkFileResponse(HttpURLConnection conn) {
		String contentType = conn.getHeaderField("Content-Type");
		if (contentType != null) {
			String extType = null;
			if (contentType.startsWith("image/") || contentType.startsWith("audio/")
                    || contentType.startsWith("video/")) {
				extType = contentType.substring(6);
			} else {
				for (String type : fileContentTypes.keySet()) {
				    if (contentType.contains(type)) {
						extType = fileContentTypes.get(type);
					}
				}
			}
			if (extType != null) {
				String disposition = conn.getHeaderField("Content-Disposition");
				if (disposition != null && disposition.contains("attachment;fileName=")) {
					String fileName = disposition.substring(20);
					try {
						return URLDecoder.decode(fileName, UTF_8);
					} catch (UnsupportedEncodingException e) {
					}
				}
				return System.currentTimeMillis() + "." + extType;
			}
		}
		return null;
	}
    /**
     * Copies the stream into the application's writable temp folder in 1024-byte chunks and counts
     * the bytes so the size can be passed with the file. The stored id is a UUID plus the original
     * extension, and the temp file name adds a trailing "0". The provider registers the file as a
     * single-package attachment, and its returned data becomes the pointId that callService puts
     * in the result.
     */
    private static String getFileResponse(String fileName, InputStream in) throws Exception {
        String extType = FileUtil.getExtension(fileName);
        String pointId = GeneralUtil.javaUUID() + "." + extType;
        String path = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true, "temp");
        String tempFile = path + pointId + 0;
        FileOutputStream fos = new FileOutputStream(tempFile);
        byte[] bytes = new byte[1024];
        int len = 0;
        int total = 0;
        while ((len = in.read(bytes)) > 0) {
            fos.write(bytes, 0, len);
            total += len;
        }
        fos.close();
        AttachAddArgument argument = new AttachAddArgument();
        argument.setPointId(pointId);
        argument.setTempFilePath(tempFile);
        argument.setFileSize(total);
        argument.setFileName(fileName);
        argument.setAppId(AppContext.getCurrentAppId());
        argument.setPackageCount(1);
        MobileString attach = AttachHelper.getAttachProvider().addAttach(argument);
        return attach.getData();
    }
	/**
	 * 获取字符流响应
	 * 
	 * @param in
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	private static String getResponse(InputStream in) throws UnsupportedEncodingException, IOException {
		InputStreamReader reader = new InputStreamReader(in, UTF_8);
		BufferedReader bufReader = new BufferedReader(reader);
		StringBuilder buf = new StringBuilder();
		String line = null;
		while ((line = bufReader.readLine()) != null) {
			buf.append(line);

		}
		return buf.toString();
	}

	/**
	 * Connect timeout is 5000*4 = 20000 ms (20 s) and read timeout is 50000*6 = 300000 ms (5 min);
	 * output is enabled for every method, not only for POST and PUT.
	 */
	private static void setConnectionProperties(HttpURLConnection conn, String methodName) throws ProtocolException {
		conn.setRequestMethod(methodName);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setConnectTimeout(5000*4);
		conn.setReadTimeout(50000*6);
	}

	/**
	 * 合法的URL组装，并返回拼接参数
	 * 
	 * @param paras
	 * @return
	 */
	public static String encodeGetParas(Map paras) {
		if (paras == null)
			return null;
		StringBuffer buf = new StringBuffer();
		Iterator<String> keyIte = paras.keySet().iterator();
		Object val;
		int c = 1;
		while (keyIte.hasNext()) {
			String name = keyIte.next();
			// 当出现null键的时候，表示原始内容为字符串
			if (name == null) {
				val = paras.get(name);
				return val == null ? null : val.toString();
			}
			val = paras.get(name);
			// Entries with null values are skipped; c counts the entries written.
			if (val == null)
				continue;
			String value = val.toString();
			if (c > 1)
				buf.append("&");
			buf.append(name).append("=");
			try {
                buf.append(StringUtils.isBlank(value) ? "" : URLEncoder.encode(value, UTF_8));
			} catch (UnsupportedEncodingException e) {
			}
			c++;
		}
		return buf.toString();
	}

	/**
	 * Scans every key only to find a null key; when there is one, its value is sent as raw text,
	 * and otherwise the whole map is serialized as a JSON object.
	 */
	public static String encodePostPrams(Map paras) {
		if (paras == null)
			return null;
		Iterator<String> keyIte = paras.keySet().iterator();
		while (keyIte.hasNext()) {
			String name = keyIte.next();
			if(name == null) {
				Object val = paras.get(null);
				return val == null ? null : val.toString();
			}
		}
		return JSON.toJSONString(paras);
	}

	/**
	 * 对参数进行编码，防止传递给API的参数包含其他字符导致出现问题
	 * 
	 * @param paras
	 * @return
	 */
	public static Map<String, String> encodeParas(String paras) {
		Map<String, String> result = new LinkedHashMap<>();
		if (StringUtils.isBlank(paras)) {
			return result;
		}
		String[] paraArr = paras.split("&");
		for (String para : paraArr) {
			int pos = para.indexOf("=");
			if (pos > 0) {
				String name = para.substring(0, pos);
				String value = para.substring(pos + 1);
				try {
                    result.put(name, StringUtils.isBlank(value) ? "" : URLEncoder.encode(value, UTF_8));
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		return result;
	}

	/**
	 * 将参数对象转换为 form 表单，处理参数值为字符串、Map、List等多种类型
	 * 
	 * @param params
	 * @return
	 */
	public static String encodeFormParams(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, Object> ent : params.entrySet()) {
			String key = ent.getKey();
			Object val = ent.getValue();
			// 当出现null键的时候，表示原始内容非对象转换得来的
			if (key == null) {
				return val == null ? "" : val.toString();
			}
			if (first)
				first = false;
			else
				sb.append("&");
			sb.append(key).append("=");
			String str = null;
			try {
				if (val instanceof String) {
					str = URLEncoder.encode((String) val, UTF_8);
				} else if (val instanceof Map) {
					str = URLEncoder.encode(JSON.toJSONString(val), UTF_8);
				} else if (val instanceof List) {
					str = URLEncoder.encode(JSON.toJSONString(val), UTF_8);
				} else if (val != null) {
					str = val.toString();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (str != null) {
				sb.append(str);
			}
		}
		return sb.toString();
	}
}
