/*
 * Builds a multipart/form-data body from a list of part maps, POSTs it and returns the response
 * text with the response code, cookies and headers. Each part map supplies name and data, and
 * optionally filename. A part with filename is sent as binary content and a part without it as
 * text. A new boundary is written into both the body and the content type, and the response is
 * decoded with the charset from the response Content-Type or else the caller's charset.
 */
package kd.ai.gai.flow.script.misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.script.ScriptContext;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.db.DbUtil;
import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.misc.HttpConnectionDecorator;
import kd.ai.gai.flow.misc.NetUtil;
import kd.ai.gai.flow.script.core.NativeFunction;

public class HttpUploadFile implements NativeFunction {
	
	/**
	 * These constants are used by buildBody. HEADER_SEPARATOR ends a part's header block, and
	 * FIELD_SEPARATOR comes before each part and ends the body. STREAM_TERMINATOR opens the first
	 * boundary and closes the last, and BOUNDARY_PREFIX comes before each boundary after a part.
	 */
	protected final static byte[] HEADER_SEPARATOR = { 13, 10, 13, 10 };
	protected final static byte[] FIELD_SEPARATOR = { 13, 10 };
	protected static final byte[] STREAM_TERMINATOR = { 45, 45 };
	protected static final byte[] BOUNDARY_PREFIX = { 13, 10, 45, 45 };
	
	
	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		String url = D.s(args[0]);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> data = (List<Map<String, Object>>)args[1];
		String charset = args[2] == null ? Charset.defaultCharset().name() : (String)args[2];
		Map<String, Object> cookies = CookieUtil.copyCookies(args, 3);
		Map<String, Object> headers = HttpHeaderUtil.copyHeaders(args, 4);
		String boundary = createBoundary();
		HttpConnectionDecorator decorator = new HttpConnectionDecorator(cookies, headers);
		InputStream in = null;
		try {
			in = NetUtil.httpAccess(url, "POST", buildBody(data, boundary, charset), 
					"multipart/form-data;boundary=" + boundary, decorator, NetUtil.TIMEOUT);
			Reader reader = new InputStreamReader(in, parseCharset(decorator.getHeader(), charset));
			String result = NetUtil.readText(reader);
			return HttpUtil.compositeReturns(decorator.getResponseCode(), cookies, headers, result);
		} catch (IOException e) {
			throw new IscBizException(e);
		} finally {
			DbUtil.close(in);
		}
	}

	/**
	 * Each call yields a different boundary from a random UUID, so call keeps the single value it
	 * made and uses it for both the body and the content type.
	 */
	public String createBoundary() {
		String uuid = UUID.randomUUID().toString();
		return "----WebKitFormBoundary" + uuid;
	}

	/**
	 * The data list must not be null. An empty list gives only the opening boundary followed by
	 * the closing bytes.
	 */
	private byte[] buildBody(List<Map<String, Object>> data, String boundary, String charset) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(STREAM_TERMINATOR);
			baos.write(boundary.getBytes(charset));
			for (Map<String, Object> fileMap : data) {
				baos.write(FIELD_SEPARATOR);
				if (fileMap.containsKey("filename")) {
					String header = "Content-Disposition: form-data; name=\"" + fileMap.get("name") + "\"; filename=\"" + fileMap.get("filename")
						+ "\"\r\nContent-Type: application/octet-stream";
					baos.write(header.getBytes(charset));
					baos.write(HEADER_SEPARATOR);
					baos.write(getBytes(fileMap));
			    } else {
					String header = "Content-Disposition: form-data; name=\"" + fileMap.get("name") + "\"";
					baos.write(header.getBytes(charset));
					baos.write(HEADER_SEPARATOR);
					String s = castToString(fileMap.get("data"));
					baos.write(s.getBytes(charset));
			    }
			    baos.write(BOUNDARY_PREFIX);
			    baos.write(boundary.getBytes(charset));
			}
			baos.write(STREAM_TERMINATOR);
			baos.write(FIELD_SEPARATOR);
			return baos.toByteArray();
		} finally {
			baos.close();
		}
	}
	
	/**
	 * Text parts accept only CharSequence data. Null becomes an empty string, and any other type
	 * throws IscBizException naming the class and the value.
	 */
	private String castToString(Object o) {
		String s;
		if (o instanceof CharSequence) {
			s = o.toString();
		} else if (o != null) {
			throw new IscBizException(String.format(ResManager.loadKDString("不支持传送的数据类型%1$s,数据为%2$s","HttpUploadFile_3","isc-iscb-util"),
					o.getClass().getName(), o));
		} else {
			s = "";
		}
		return s;
	}

	/**
	 * File parts accept byte[] data, returned as is, or null, which gives an empty array. Any
	 * other type throws IscBizException.
	 */
	private byte[] getBytes(Map<String, Object> fileMap) {
		Object obj = fileMap.get("data");
		if (obj == null) {
			return new byte[0];
		}
		if (obj instanceof byte[]) {
			return (byte[])obj;
		}
		throw new IscBizException(String.format(ResManager.loadKDString("文件内容不合法，请传入byte数组，当前类型为：%s","HttpUploadFile_4","isc-iscb-util"), obj.getClass()));
	}
	
	/**
	 * Expects the Content-Type value to be a List whose first element is the header text. The
	 * match is case-sensitive and allows one space before the equals sign: text/html; charset=GBK
	 * gives GBK, and text/plain; charset = utf-8; x=1 gives utf-8. If there is no header or no
	 * charset in it, defaultCharset is returned.
	 */
	private static String parseCharset(Map<String, Object> headers, String defaultCharset) {
		if (headers.get("Content-Type") != null) {
			String contentType = (String)((List<?>)headers.get("Content-Type")).get(0);
			if (contentType != null) {
				int pos = contentType.indexOf("charset=");
				int offset = 8;
				if (pos < 0) {
					pos = contentType.indexOf("charset =");
					offset = 9;
				}
				if (pos < 0) {
					return defaultCharset;
				}
				int split = contentType.indexOf(';', pos);
				if (split > -1) {
					return contentType.substring(pos + offset, split).trim();
				}
				return contentType.substring(pos + offset).trim();
			}
		}
		return defaultCharset;
	}
	
	@Override
	public String name() {
		return "HttpUploadFile";
	}
}
