/*
 * Downloads a response body into memory for scripts and returns it with a file name. call encodes
 * the form data with the given or the platform charset, takes the content type from the request
 * headers and sends the request. readFileContent then parses the file name, copies the stream
 * under a size limit and nests data and filename inside the map from HttpUtil.compositeReturns.
 */
package kd.ai.gai.flow.script.misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.script.ScriptContext;

import kd.ai.gai.dataentity.resource.ResManager;
import kd.ai.gai.flow.db.DbUtil;
import kd.ai.gai.flow.dt.D;
import kd.ai.gai.flow.except.IscBizException;
import kd.ai.gai.flow.misc.HttpConnectionDecorator;
import kd.ai.gai.flow.misc.NetUtil;
import kd.ai.gai.flow.script.core.NativeFunction;

public class HttpDownloadFile implements NativeFunction {
	
	@Override
	public Object call(ScriptContext ctx, Object[] args) {
		String url = D.s(args[0]);
		String method = D.s(args[1]);
		String data = HttpUtil.xFormEncode(args[2]);
		// A null charset argument falls back to the JVM default charset, which getData also uses
		// to encode the request body.
		String charset = args[3] == null ? Charset.defaultCharset().name() : (String)args[3];
		Map<String, Object> cookies = CookieUtil.copyCookies(args, 4);
		Map<String, Object> headers = HttpHeaderUtil.copyHeaders(args, 5);
		HttpConnectionDecorator decorator = new HttpConnectionDecorator(cookies, headers);
		byte[] bytes = getData(data, charset);
		// The lookup uses the exact key Content-Type, so a header stored under another letter case
		// is not found.
		String contentType = D.s(headers.get("Content-Type"));
		InputStream in = NetUtil.httpAccess(url, method, bytes, contentType, decorator, NetUtil.TIMEOUT);
		try {
			return readFileContent(in, url, decorator);
		} finally {
			DbUtil.close(in);
		}
	}

	private Object readFileContent(InputStream in, String url, HttpConnectionDecorator decorator) {
		// The limit is read from the ISC_MAX_FILE_SIZE system property only. If that gives zero or
		// less, the limit is 20 * 1024 * 1024 = 20971520 bytes.
		long MAX_FILE_SIZE =  D.l(System.getProperty("ISC_MAX_FILE_SIZE"));
		if (MAX_FILE_SIZE <= 0) {
			MAX_FILE_SIZE = 20 * 1024 * 1024;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// The file name is taken from the decorator's header map before the body is copied.
			// The cookies and headers returned here also come from the decorator.
			String fileName = parseFileName(decorator.getHeader(), url);
			copyStream(in, baos, MAX_FILE_SIZE);
			Map<String, Object> result = compositeResult(baos.toByteArray(), fileName);
			return HttpUtil.compositeReturns(decorator.getResponseCode(), decorator.getCookies(), decorator.getHeader(), result);
		} catch (IOException e) {
			throw D.e(e);
		} finally {
			DbUtil.close(baos);
		}
	}
	
	private byte[] getData(String data, String charset) {
		try {
			return data == null ? null : data.getBytes(charset);
		} catch (IOException e) {
			throw D.e(e);
		}
	}

	/**
	 * Reads the limit from the ISC_MAX_FILE_SIZE system property, then from the environment
	 * variable of the same name, and uses 5242880 bytes if the value is zero or less. Bytes are
	 * copied in 1024-byte chunks and the running total is checked after each write. A body of
	 * exactly 5242880 bytes passes, but the next chunk past it throws IscBizException with part of
	 * the data already in out.
	 */
	public static void copyStream(InputStream in, ByteArrayOutputStream out) throws IOException {
        int DEFAULT_BUFFER_SIZE = 1024;
        String size = System.getProperty("ISC_MAX_FILE_SIZE");
        if(size == null){
            size = System.getenv("ISC_MAX_FILE_SIZE");
        }
        long MAX_FILE_SIZE = D.l(size);
        if(MAX_FILE_SIZE <= 0){
            MAX_FILE_SIZE = 5 * 1024 * 1024;
        }
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int count = 0;
        int len = in.read(buffer);
        while (len >= 0) {
            out.write(buffer, 0, len);
            count += len;
            if(count > MAX_FILE_SIZE){
                throw new IscBizException(String.format(ResManager.loadKDString("文件大小超出限制，最大可下载文件大小为%s字节，可联系系统管理员修改JVM系统参数ISC_MAX_FILE_SIZE的值（单位：字节），以调整最大限制。", "HttpDownloadFile_3", "isc-iscb-util"), MAX_FILE_SIZE));
            }
            len = in.read(buffer);
        }
    }

    /**
     * Performs the same chunked copy with a limit the caller passes in. The check is strictly
     * greater than, so a body equal to maxFileSize is accepted.
     */
    public static void copyStream(InputStream in, ByteArrayOutputStream out, long maxFileSize) throws IOException {
        int DEFAULT_BUFFER_SIZE = 1024;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int count = 0;
        int len = in.read(buffer);
        while (len >= 0) {
            out.write(buffer, 0, len);
            count += len;
            if(count > maxFileSize){
                throw new IscBizException(String.format(ResManager.loadKDString("文件大小超出限制，最大可下载文件大小为%s字节，可联系系统管理员修改JVM系统参数ISC_MAX_FILE_SIZE的值（单位：字节），以调整最大限制。", "HttpDownloadFile_3", "isc-iscb-util"), maxFileSize));
            }
            len = in.read(buffer);
        }
    }

	/**
	 * The returned map holds the bytes under data and the name under filename.
	 */
	private Map<String, Object> compositeResult(byte[] data, String fileName) {
		Map<String, Object> result = new HashMap<String, Object>(4);
		result.put("data", data);
		result.put("filename", fileName);
		return result;
	}

	@Override
	public String name() {
		return "HttpDownloadFile";
	}

	private String parseFileName(Map<String, Object> header, String url) throws UnsupportedEncodingException {
		Object obj = header.get("Content-Disposition");
		if (obj == null) {
			int queryIndex = url.indexOf('?');
			if (queryIndex > -1) {
				int slashIndex = url.lastIndexOf('/', queryIndex);
				if (slashIndex > -1) {
					return url.substring(slashIndex + 1, queryIndex);
				}
				return null;
			}
			int slashIndex = url.lastIndexOf('/');
			if (slashIndex > -1) {
				return url.substring(slashIndex + 1);
			}
			return null;
		} 
		if (obj instanceof List) {
			obj = ((List<?>)obj).get(0);
		}
		
		String disposition = D.s(obj);
		// Parameter names match in any letter case. Header text is ISO-8859-1, whose lower case
		// keeps every index.
		String lower = disposition.toLowerCase(Locale.ROOT);
		// Handles the form filename*=charset''encoded-name, up to the next ';'. pos+10 skips
		// "filename*=". For example, filename*=UTF-8''a%20b.txt gives "a b.txt". Without the ''
		// the value is malformed and filename= is read instead.
		int pos = lower.indexOf("filename*");
		String filenameTail = pos > -1 ? disposition.substring(pos+10).split(";")[0].trim() : "";
		int quoteIndex = filenameTail.indexOf("''");
		if (quoteIndex > -1) {
			String charset = filenameTail.substring(0, quoteIndex);
			String name = filenameTail.substring(quoteIndex+2);
			return URLDecoder.decode(name, charset);
		} 
		pos = lower.indexOf("filename=");
		if (pos > -1) {
			// A quoted name ends at its closing quote, a plain one at the next ';'.
			String value = disposition.substring(pos+9).trim();
			int end = value.startsWith("\"") ? value.indexOf('"', 1) : -1;
			// An opening quote with no closing quote falls back to the split, so the quote stays
			// in the name.
			return end > 0 ? value.substring(1, end) : value.split(";")[0].trim();
		}
		// If neither parameter is present, as in a bare attachment value, the result is null.
		return null;
	}
}
