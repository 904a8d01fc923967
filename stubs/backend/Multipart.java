// Part of the stand-in backend (see Server.java): reads a multipart/form-data body into its
// text fields and its file parts (those with a filename), by part name.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Multipart {
    static Map<String, List<String>> parse(String contentType, byte[] body, Map<String, byte[]> files) {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return fields;
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).trim();
        // ISO-8859-1 keeps one char per byte, so the values can be turned back into UTF-8 bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String name = attribute(head, "name");
            if (name == null) {
                continue;
            }
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            if (attribute(head, "filename") != null) {
                files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                continue;
            }
            value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            List<String> values = fields.get(name);
            if (values == null) {
                values = new ArrayList<>();
                fields.put(name, values);
            }
            values.add(value);
        }
        return fields;
    }

    /** The value of name="..." in the part's Content-Disposition line, or null. */
    static String attribute(String head, String key) {
        String marker = " " + key + "=\"";
        int start = head.indexOf(marker);
        if (start < 0) {
            start = head.indexOf(";" + key + "=\"");
        }
        if (start < 0) {
            return null;
        }
        start += marker.length();
        int end = head.indexOf('"', start);
        return end < 0 ? null : head.substring(start, end);
    }
}
