// Part of the stand-in backend (see Server.java): the text fields and files of one multipart request.
package backend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Request {
    final Map<String, List<String>> fields;
    /** The uploaded files, by part name (e.g. "myfile[]"). */
    final Map<String, byte[]> files = new HashMap<>();

    Request(String contentType, byte[] body) {
        this.fields = Multipart.parse(contentType, body, files);
    }

    boolean has(String name) {
        return fields.containsKey(name);
    }

    /** The last value sent under the name, or "" when there is none. */
    String get(String name) {
        List<String> values = fields.get(name);
        return values == null ? "" : values.get(values.size() - 1);
    }

    /** The field as a number, or 0 when it is missing or not a number. */
    int getInt(String name) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Page pageNow (from 1) of pageSize items. */
    <T> List<T> page(List<T> all) {
        int size = Math.max(1, getInt("pageSize")), from = Math.max(0, getInt("pageNow") - 1) * size;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }
}
