// Stand-in for the app's backend: the parameters of one request, read from the query string and
// from an application/x-www-form-urlencoded or multipart/form-data body.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Text fields and file parts of a request.
 */
class Form {

	/** One uploaded file part. */
	static class FilePart {
		final String name;
		final String fileName;
		final byte[] data;

		FilePart(String name, String fileName, byte[] data) {
			this.name = name;
			this.fileName = fileName;
			this.data = data;
		}
	}

	private final Map<String, String> fields = new HashMap<String, String>();
	final List<FilePart> files = new ArrayList<FilePart>();

	Form(HttpExchange exchange) throws IOException {
		parseUrlEncoded(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, boundaryOf(type));
		} else if (body.length > 0) {
			parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The value of a text field, "" when absent. */
	String get(String name) {
		String value = fields.get(name);
		return value == null ? "" : value;
	}

	/** A text field as an int, 0 when absent or not a number. */
	int getInt(String name) {
		return (int) getLong(name);
	}

	/** A text field as a long, 0 when absent or not a number. */
	long getLong(String name) {
		try {
			return Long.parseLong(get(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A text field as a double, 0 when absent or not a number. */
	double getDouble(String name) {
		try {
			return Double.parseDouble(get(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The first file part, whatever its field name, or null. */
	FilePart firstFile() {
		return files.isEmpty() ? null : files.get(0);
	}

	private void parseUrlEncoded(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static String boundaryOf(String contentType) {
		for (String piece : contentType.split(";")) {
			piece = piece.trim();
			if (piece.toLowerCase().startsWith("boundary=")) {
				String boundary = piece.substring("boundary=".length());
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
				return boundary;
			}
		}
		return "";
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length;
			// "--" after a delimiter closes the body
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
				return;
			}
			partStart = skipLineBreak(body, partStart);
			int next = indexOf(body, delimiter, partStart);
			if (next < 0) {
				return;
			}
			int partEnd = next;
			// the line break before the delimiter belongs to it
			if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
				partEnd -= 2;
			} else if (partEnd >= 1 && body[partEnd - 1] == '\n') {
				partEnd -= 1;
			}
			readPart(body, partStart, partEnd);
			start = next;
		}
	}

	private void readPart(byte[] body, int from, int to) {
		int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
		int dataStart = headerEnd + 4;
		if (headerEnd < 0 || headerEnd > to) {
			headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), from);
			dataStart = headerEnd + 2;
			if (headerEnd < 0 || headerEnd > to) {
				return;
			}
		}
		String headers = new String(body, from, headerEnd - from, StandardCharsets.UTF_8);
		String name = null;
		String fileName = null;
		for (String line : headers.split("\r?\n")) {
			if (line.toLowerCase().startsWith("content-disposition")) {
				name = attribute(line, "name");
				fileName = attribute(line, "filename");
			}
		}
		if (name == null) {
			return;
		}
		byte[] data = new byte[Math.max(0, to - dataStart)];
		System.arraycopy(body, dataStart, data, 0, data.length);
		if (fileName != null) {
			files.add(new FilePart(name, fileName, data));
		} else {
			fields.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	/** The value of attribute key in a Content-Disposition line, or null. */
	private static String attribute(String line, String key) {
		for (String piece : line.split(";")) {
			piece = piece.trim();
			if (piece.toLowerCase().startsWith(key + "=")) {
				String value = piece.substring(key.length() + 1);
				if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	private static int skipLineBreak(byte[] body, int at) {
		if (at < body.length && body[at] == '\r') {
			at++;
		}
		if (at < body.length && body[at] == '\n') {
			at++;
		}
		return at;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
