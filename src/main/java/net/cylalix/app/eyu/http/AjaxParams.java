/*
 * Builds the encoded form for FinalHttp.post and the query string for
 * AbstractWebLoadManager.startLoadGet.
 */
package net.cylalix.app.eyu.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Form fields of a POST, sent url-encoded; a null value is left out. */
public class AjaxParams {

    /**
     * Keeps fields in the order they were first put; putting a key again replaces its value in the
     * same place.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    @Override
    public String toString() {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Both name and value are encoded, so put("a","1") then put("b","x y") gives
                // "a=1&b=x+y", and no fields give "".
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
