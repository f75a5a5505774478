/*
 * Volley request that sends an object serialized to JSON by Jackson and parses the response into
 * the type described by a TypeReference. The body is serialized once in the constructor, and
 * getBody() turns it into UTF-8 bytes. parseNetworkResponse decodes the response using the charset
 * from its headers before mapping it. Custom headers, when given, replace the default header map
 * entirely.
 */
package com.dalrolio.android.common.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley with Jackson Json-Processor
 *
 *  - use {@link TypeReference} to handle data types like List&lt;Object&gt;
 *  - add support for setting headers
 *
 *
 * 针对不同的java类型List<Object>/Object，创建TypeReference.由使用者来进行定义
 */
public class JacksonRequest<ResponseType> extends JsonRequest<ResponseType> {
        /**
         * Each request builds its own ObjectMapper, which both writes the body and reads the
         * response.
         */
        private final ObjectMapper mapper = new ObjectMapper();
        /**
         * Raw type, so the parsed value is not checked against ResponseType at compile time.
         */
        private final TypeReference typeReference; // Not static
        private String body = null;
        /**
         * Null means the headers come from super.getHeaders().
         */
        private final Map<String, String> headers;

        public JacksonRequest(int method, String url, Map<String, String> headers,
                        Object requestBean, TypeReference typeReference,
                        Response.Listener<ResponseType> responseListener, Response.ErrorListener errorListener) {
                // No body is passed to JsonRequest. The serialized bean is kept in body and
                // returned by getBody().
                super(method, url, null, responseListener, errorListener);

                try {
                        if (requestBean != null) {
                                // A null bean leaves body null. A bean that cannot be serialized
                                // fails here, so no request is sent without its body.
                                body = mapper.writeValueAsString(requestBean);
                        }
                } catch (JsonProcessingException e) {
                        // Wraps the Jackson failure, so the constructor throws an unchecked
                        // exception.
                        throw new IllegalArgumentException(e);
                }
                this.headers = headers;
                this.typeReference = typeReference;
        }

        // POST request without retries
        public JacksonRequest(String url, Object requestBean,
                        TypeReference typeReference, Response.Listener<ResponseType> responseListener,
                        Response.ErrorListener errorListener) {
                // headers is null here, so getHeaders() falls back to the superclass.
                this(Request.Method.POST, url, null, requestBean, typeReference,
                                responseListener, errorListener);

                // retry() rethrows the error, so the first failure ends the request with no retry.
                // getCurrentRetryCount() returns 0 and getCurrentTimeout() returns 2500.
                setRetryPolicy(new RetryPolicy() {
                        @Override
                        public void retry(VolleyError error) throws VolleyError {
                                throw error;
                        }

                        @Override
                        public int getCurrentRetryCount() {
                                return 0;
                        }

                        @Override
                        public int getCurrentTimeout() {
                                return DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
                        }
                });
        }

        /**
         * Runs on a Volley worker thread. Any decoding or mapping failure becomes a ParseError,
         * which goes to the error listener.
         */
        @Override
        protected Response<ResponseType> parseNetworkResponse(
                        NetworkResponse response) {
                Response result;
                try {
                        // parseCharset falls back to a default charset when the Content-Type
                        // header names none.
                        String jsonString = new String(response.data,
                                        HttpHeaderParser.parseCharset(response.headers));

                        // The cache headers of the response decide the cache entry stored with the
                        // result.
                        result = Response
                                        .success(mapper.readValue(jsonString, typeReference),
                                                        HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                        // JsonMappingException and JsonParseException are IOException subclasses,
                        // and every branch wraps its cause in a ParseError.
                        result = Response.error(new ParseError(e));
                } catch (JsonMappingException e) {
                        result = Response.error(new ParseError(e));
                } catch (JsonParseException e) {
                        result = Response.error(new ParseError(e));
                } catch (IOException e) {
                        result = Response.error(new ParseError(e));
                }
                return result;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
                // The given map is returned as it is, so it replaces the defaults rather than
                // adding to them.
                return (headers != null) ? headers : super.getHeaders();
        }

        @Override
        public byte[] getBody() {
                try {
                        // A null requestBean leaves body null, and then no body bytes are sent.
                        // UTF-8 matches the charset JsonRequest declares in its body content type.
                        return body == null ? null : body.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                        VolleyLog.d(
                                        "Unsupported Encoding while trying to get the bytes of %s using %s",
                                        body, "utf-8");
                        // Every Java platform supports UTF-8, so this branch is not expected to
                        // run.
                        return null;
                }
        }

}
