package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the backend stand-in (see BackendServer): the fields and files of one request, read
 * from the query string, a form-encoded body (UTF-8) or a multipart/form-data body.
 */
final class Request {

    /** One uploaded file of a multipart body. */
    static final class Upload {
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, List<Upload>> files = new HashMap<>();

    static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            request.parseMultipart(body, boundary(type));
        } else if (body.length > 0) {
            request.parseForm(new String(body, StandardCharsets.UTF_8));
        }
        return request;
    }

    /** The field's value, trimmed; "" when it was not sent. */
    String get(String name) {
        String value = fields.get(name);
        return value == null ? "" : value.trim();
    }

    List<Upload> files(String name) {
        List<Upload> list = files.get(name);
        return list == null ? new ArrayList<Upload>() : list;
    }

    private void parseForm(String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String boundary(String contentType) {
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase().startsWith("boundary=")) {
                String value = param.substring("boundary=".length());
                return value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
            }
        }
        throw new IllegalArgumentException("multipart body without a boundary");
    }

    /** Each part: headers, a blank line, its bytes up to CRLF and the next delimiter. */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                return;
            }
            start += 2;
            int headerEnd = indexOf(body, blankLine, start);
            int end = headerEnd < 0 ? -1 : indexOf(body, nextDelimiter, headerEnd + 4);
            if (end < 0) {
                return;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            addPart(headers, Arrays.copyOfRange(body, headerEnd + 4, end));
            pos = end + 2;
        }
    }

    private void addPart(String headers, byte[] data) {
        String name = null;
        String fileName = null;
        String contentType = "application/octet-stream";
        for (String line : headers.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                Matcher m = NAME.matcher(line.substring(line.indexOf(':') + 1));
                name = m.find() ? m.group(1) : null;
                m = FILE_NAME.matcher(line);
                fileName = m.find() ? m.group(1) : null;
            } else if (lower.startsWith("content-type:")) {
                contentType = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        if (name == null) {
            return;
        }
        if (fileName == null) {
            fields.put(name, new String(data, StandardCharsets.UTF_8));
        } else {
            if (!files.containsKey(name)) {
                files.put(name, new ArrayList<Upload>());
            }
            files.get(name).add(new Upload(fileName, contentType, data));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
