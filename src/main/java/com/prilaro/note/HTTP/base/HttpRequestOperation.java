package com.prilaro.note.HTTP.base;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One request to the server. Subclasses set the method, the parameters and the response handler
 * from their constructors; run() sends the request on the calling thread and hands the reply to
 * the handler, on that same thread.
 */
public class HttpRequestOperation implements Runnable {
	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	private String url;
	private String httpMethodName = "get";
	// Parameters keep the order in which they were put; a value is a String or a File.
	private Map<String, Object> parameters = new LinkedHashMap<String, Object>();
	private HttpRequestResponseHandler responseHandler;

	public HttpRequestOperation(String url) {
		this.url = url;
	}

	/**
	 * "get" or "post".
	 */
	protected void setHttpMethodName(String httpMethodName) {
		this.httpMethodName = httpMethodName;
	}

	/**
	 * A null value is sent as an empty string.
	 */
	protected void putParameter(String name, String value) {
		parameters.put(name, value == null ? "" : value);
	}

	protected void putParameter(String name, int value) {
		// Putting a name again replaces its value but keeps the name's first position in the map.
		parameters.put(name, String.valueOf(value));
	}

	protected void putParameter(String name, long value) {
		parameters.put(name, String.valueOf(value));
	}

	protected void putParameter(String name, double value) {
		parameters.put(name, String.valueOf(value));
	}

	/**
	 * A file parameter makes a POST go as multipart/form-data, the file as a file part.
	 */
	protected void putParameter(String name, File value) {
		parameters.put(name, value);
	}

	protected void setResponseHandler(HttpRequestResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	/**
	 * Sends the request. A 2xx reply goes to requestFinishWithResponseString as UTF-8 text; any
	 * other status, or a failure to send or read, goes to requestFail.
	 */
	@Override
	public void run() {
		String responseString = null;
		String failMessage = null;
		HttpURLConnection connection = null;
		try {
			// Any method name other than "post", in any letter case, is sent as GET.
			boolean isPost = "post".equalsIgnoreCase(httpMethodName);
			String requestURL = url;
			if (!isPost && !parameters.isEmpty()) {
				// "&" is used when the URL already has a query, e.g. "/location?a=1" becomes
				// "/location?a=1&longitude=...".
				requestURL += (url.indexOf('?') >= 0 ? "&" : "?") + encodeForm();
			}
			connection = (HttpURLConnection) new URL(requestURL).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			if (isPost) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				if (hasFileParameter()) {
					writeMultipart(connection);
				} else {
					byte[] body = encodeForm().getBytes(CHARSET);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					// A fixed length sends Content-Length and an unchunked body; it must equal the
					// bytes written.
					connection.setFixedLengthStreamingMode(body.length);
					OutputStream outputStream = connection.getOutputStream();
					outputStream.write(body);
					outputStream.close();
				}
			} else {
				connection.setRequestMethod("GET");
			}

			int statusCode = connection.getResponseCode();
			if (statusCode >= 200 && statusCode < 300) {
				// The body is decoded as UTF-8 whatever charset the reply declares.
				responseString = readString(connection.getInputStream());
			} else {
				// e.g. "HTTP 404 Not Found"; the body of a failed reply is not read.
				failMessage = "HTTP " + statusCode + " " + connection.getResponseMessage();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Some exceptions have no message; toString still gives at least the class name.
			failMessage = e.getMessage() != null ? e.getMessage() : e.toString();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		// The handler runs outside the try, so an error inside it is not taken for a failed request.
		if (failMessage == null) {
			// The responseHandler must be set before run(), or this throws NullPointerException.
			responseHandler.requestFinishWithResponseString(responseString);
		} else {
			responseHandler.requestFail(failMessage);
		}
	}

	private boolean hasFileParameter() {
		for (Object value : parameters.values()) {
			if (value instanceof File) {
				return true;
			}
		}
		return false;
	}

	/**
	 * name=value pairs joined by &, both URL-encoded as UTF-8.
	 */
	private String encodeForm() throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(parameter.getKey(), CHARSET));
			form.append('=');
			// URLEncoder writes a space as "+", e.g. "a b" becomes "a+b".
			form.append(URLEncoder.encode(parameter.getValue().toString(), CHARSET));
		}
		return form.toString();
	}

	/**
	 * Writes every parameter as a form-data part, files with their file name. The length is
	 * counted first, so a large file is streamed instead of held in memory.
	 */
	private void writeMultipart(HttpURLConnection connection) throws IOException {
		// A random boundary makes it unlikely that the boundary text occurs inside a file's bytes.
		String boundary = "----WeitianFormBoundary" + UUID.randomUUID().toString().replace("-", "");
		// Pieces are byte arrays or files, in the order they are sent.
		List<Object> pieces = new ArrayList<Object>();
		for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
			Object value = parameter.getValue();
			StringBuilder header = new StringBuilder();
			header.append("--").append(boundary).append("\r\n");
			header.append("Content-Disposition: form-data; name=\"").append(parameter.getKey()).append('"');
			if (value instanceof File) {
				header.append("; filename=\"").append(((File) value).getName()).append("\"\r\n");
				header.append("Content-Type: application/octet-stream\r\n\r\n");
				pieces.add(header.toString().getBytes(CHARSET));
				pieces.add(value);
				pieces.add("\r\n".getBytes(CHARSET));
			} else {
				// A text part is its header, a blank line, the value and CRLF, e.g.
				// "--B\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n".
				header.append("\r\n\r\n").append(value).append("\r\n");
				pieces.add(header.toString().getBytes(CHARSET));
			}
		}
		// The closing delimiter is the boundary with a trailing "--".
		pieces.add(("--" + boundary + "--\r\n").getBytes(CHARSET));

		long length = 0;
		for (Object piece : pieces) {
			// Each file's length is read here. If a file changes size before it is streamed, the
			// bytes sent no longer match Content-Length and the request fails. A missing file
			// counts as 0 here, then throws when it is opened.
			length += piece instanceof File ? ((File) piece).length() : ((byte[]) piece).length;
		}
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		connection.setFixedLengthStreamingMode(length);

		OutputStream outputStream = connection.getOutputStream();
		try {
			byte[] buffer = new byte[8192];
			for (Object piece : pieces) {
				if (piece instanceof File) {
					InputStream fileStream = new FileInputStream((File) piece);
					try {
						int count;
						while ((count = fileStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, count);
						}
					} finally {
						fileStream.close();
					}
				} else {
					outputStream.write((byte[]) piece);
				}
			}
		} finally {
			outputStream.close();
		}
	}

	private static String readString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
		} finally {
			inputStream.close();
		}
		// Decoding happens once, on the whole body, so a multi-byte character split across reads
		// stays intact.
		return new String(bytes.toByteArray(), CHARSET);
	}
}
