/*
 * A Volley request that posts a multipart/form-data body: each entry of getParams() becomes a text
 * part and each entry of getByteData() a file part (DataPart). The raw NetworkResponse is handed to
 * the listener.
 */
package net.brivaria.kash5astore;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";

    /**
     * Built once per request from the current time, e.g. "volley-" followed by the milliseconds;
     * getBodyContentType and every delimiter line in getBody read this same field, so they always
     * agree.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        // The error listener goes to Volley's base class; the success listener is kept for
        // deliverResponse.
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * The file parts, by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // getBody skips file parts when this returns null, so the body then has only the text
        // parts and the closing delimiter.
        return null;
    }

    @Override
    public String getBodyContentType() {
        // The value after "boundary=" tells the server where each part ends, so it must match the
        // delimiter lines getBody writes.
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Volley's default getParams returns null, and then no text parts are written.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is a "--" plus boundary line, a Content-Disposition header, a
                    // Content-Type header, a blank line, then the value and CRLF.
                    write(out, TWO_HYPHENS + boundary + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    // A null value is sent as an empty part rather than the text "null".
                    write(out, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    write(out, TWO_HYPHENS + boundary + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.fileName + "\"" + LINE_END);
                    // The Content-Type header is written only when the part has a type; the blank
                    // line that ends the headers follows in either case.
                    if (part.type != null)
                        write(out, "Content-Type: " + part.type + LINE_END);
                    write(out, LINE_END);
                    out.write(part.content);
                    write(out, LINE_END);
                }
            }
            // The closing delimiter has "--" after the boundary and is written even when there are
            // no parts at all.
            write(out, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException, including an unsupported charset name, the request has a null
            // body.
            return null;
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Field names, values and file names are encoded as UTF-8, matching the charset declared
        // for text parts.
        out.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The response is passed through unparsed; only its cache entry is derived from the
            // headers.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Volley calls this with the successful response, which goes straight to the caller's
        // listener.
        mListener.onResponse(response);
    }

    /**
     * One file part: its file name, bytes and MIME type.
     */
    public static class DataPart {

        String fileName;
        byte[] content;
        /**
         * May be null, in which case the part gets no Content-Type header.
         */
        String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
