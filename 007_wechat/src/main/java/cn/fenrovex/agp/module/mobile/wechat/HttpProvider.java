package cn.fenrovex.agp.module.mobile.wechat;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP client of the WeChat API calls: GET and POST with text replies, multipart upload of a
 * TransportFile, and download of media files. Texts are read as UTF-8 unless the reply names
 * another charset.
 */
public class HttpProvider {
	private static final Logger log = LoggerFactory.getLogger(HttpProvider.class);

	/**
	 * The first match wins. filename="a.jpg" gives a.jpg, and filename*=UTF-8''a%20b.jpg gives
	 * a%20b.jpg, which is URL-decoded later to "a b.jpg".
	 */
	private static final Pattern FILE_NAME = Pattern.compile("filename\\*?=\"?(?:UTF-8'')?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

	/**
	 * One shared client serves every call: 10 s to connect, 30 s between reads.
	 */
	private static final CloseableHttpClient client = HttpClients.custom()
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(10000).setSocketTimeout(30000).build())
			.build();

	/**
	 * 上传或发送的文件：表单字段名、文件名、类型与内容
	 */
	public static class TransportFile {
		@JsonProperty("Name")
		private String name;

		@JsonProperty("FileName")
		private String fileName;

		@JsonProperty("ContentType")
		private String contentType;

		@JsonProperty("Data")
		private byte[] data;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getContentType() {
			return contentType;
		}

		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

		public byte[] getData() {
			return data;
		}

		public void setData(byte[] data) {
			this.data = data;
		}
	}

	/**
	 * The reply body as text, whatever the status (the API reports its errors in the body).
	 */
	public static ResponseHandler<String> getStringResponseHandler() {
		return response -> {
			HttpEntity entity = response.getEntity();
			// UTF-8 is only the fallback; a charset named in the reply's Content-Type takes
			// precedence. A reply with no body gives null.
			return entity == null ? null : EntityUtils.toString(entity, StandardCharsets.UTF_8);
		};
	}

	/**
	 * Posts the entity with the given headers and hands the reply to the handler; a failed request
	 * throws AppException.
	 */
	public static <T> T doPost(String url, HttpEntity entity, ResponseHandler<T> handler, Map<String, String> headers) {
		HttpPost post = new HttpPost(url);
		// setHeader replaces earlier values. A Content-Type set here takes the place of the
		// entity's own.
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet())
				post.setHeader(header.getKey(), header.getValue());
		}
		post.setEntity(entity);
		try {
			return client.execute(post, handler);
		} catch (IOException e) {
			// Unlike the other calls, a failed request here throws instead of returning null.
			throw new AppException(String.format("请求失败：%s", url), e);
		}
	}

	/**
	 * GET; the reply body, or null when the request fails.
	 */
	public static String doGetString(String url) {
		if (StringUtils.isBlank(url))
			return null;
		return execute(new HttpGet(url));
	}

	public static String httpGet(String url) {
		return doGetString(url);
	}

	/**
	 * Posts the text (the API takes JSON) as the body; the reply body, or null when the request fails.
	 */
	public static String doPostFormAndGetStringBody(String url, String data) {
		HttpPost post = new HttpPost(url);
		// Null data is sent as an empty JSON body.
		post.setEntity(new StringEntity(data == null ? "" : data, ContentType.APPLICATION_JSON));
		return execute(post);
	}

	/**
	 * Uploads the file as a multipart form field named file.getName(); the reply body, or null when
	 * the request fails.
	 */
	public static String doPostFile(String url, TransportFile file) {
		// A blank content type falls back to application/octet-stream.
		ContentType type = StringUtils.isBlank(file.getContentType()) ? ContentType.DEFAULT_BINARY : ContentType.create(file.getContentType());
		HttpPost post = new HttpPost(url);
		post.setEntity(MultipartEntityBuilder.create()
				.addBinaryBody(file.getName(), file.getData(), type, file.getFileName())
				.build());
		return execute(post);
	}

	public static InputStream doGetFileStream(String url, RefObject<String> filename) {
		// The whole file is buffered in memory before the stream is handed out.
		byte[] data = doGetFileByte(url, filename);
		return data == null ? null : new ByteArrayInputStream(data);
	}

	/**
	 * Downloads a file, its name from the Content-Disposition header into filename. A reply that is
	 * no file (an error status, or the API's JSON or text error reply) gives null.
	 */
	public static byte[] doGetFileByte(String url, RefObject<String> filename) {
		if (StringUtils.isBlank(url))
			return null;
		try {
			return client.execute(new HttpGet(url), response -> {
				HttpEntity entity = response.getEntity();
				// A reply with no content type counts as "", so it passes the JSON and text check.
				String type = entity == null || entity.getContentType() == null ? "" : entity.getContentType().getValue().toLowerCase();
				if (response.getStatusLine().getStatusCode() >= 300 || type.startsWith("application/json") || type.startsWith("text/")) {
					log.error("下载文件失败：{0} {1}", url, entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8));
					return null;
				}
				Header disposition = response.getFirstHeader("Content-Disposition");
				// filename keeps its old value when there is no header or the pattern finds no
				// name.
				if (filename != null && disposition != null) {
					Matcher m = FILE_NAME.matcher(disposition.getValue());
					if (m.find())
						filename.setArgValue(URLDecoder.decode(m.group(1), StandardCharsets.UTF_8));
				}
				// A file with no body gives an empty array rather than null, so callers can tell
				// it apart from a failure.
				return entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
			});
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	private static String execute(HttpUriRequest request) {
		try {
			// I/O errors are logged and turned into null; the status is not checked.
			return client.execute(request, getStringResponseHandler());
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
}
