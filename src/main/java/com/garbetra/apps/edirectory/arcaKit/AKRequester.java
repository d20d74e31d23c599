/*
 * Builds a query for the directory web API, sends it, and reports the outcome to a caller-supplied
 * callback on this Handler's thread. The nested Builder collects parameters in a map, and create()
 * URL-encodes them once into the query string that the requester keeps. The requester hands itself
 * to its HttpConnection as the Handler, and handleMessage turns each status message it receives
 * into a Callback call, parsing successful bodies into an AKResult. run or post must be called
 * before any status can reach a callback, because the callback is only stored there.
 */
package com.garbetra.apps.edirectory.arcaKit;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garbetra.apps.edirectory.Config;
import com.garbetra.apps.edirectory.EdirectoryJNI;
import com.garbetra.apps.edirectory.arcaKit.annotation.AKEntity;
import com.garbetra.apps.edirectory.arcaKit.constants.AKSearchBy;
import com.garbetra.apps.edirectory.arcaKit.constants.AKType;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.asynchttp.HttpConnection;
import com.garbetra.apps.edirectory.asynchttp.HttpStatus;
import com.zaltenix.R;
import com.google.common.collect.Maps;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class AKRequester<T extends AKObject> extends Handler
{

    /**
     * Entity class handed to AKResult so successful responses are parsed into this type.
     */
    private Class<T>           cls;
    private HttpConnection     mHttpConnection;
    /**
     * Set by run or post; while it is still null, handleMessage drops every message.
     */
    private Callback<T>        userCallback;
    /**
     * Already URL-encoded parameters, used as the URL suffix for GET and passed separately for
     * POST.
     */
    private String             query;

    /**
     * Package-private, so instances are normally obtained through Builder.create().
     */
    AKRequester(Context context, Class<T> cls, String query)
    {
        this.query = query;
        this.cls = cls;
        // Passing this as the Handler is what routes connection status messages into
        // handleMessage.
        this.mHttpConnection = new HttpConnection(this);
    }

    /***
     * Execute query
     * @param callback result callback
     */
    public void run(Callback<T> callback)
    {
        // Calling run or post again replaces the stored callback, so later messages go only to the
        // newest one.
        this.userCallback = callback;
        mHttpConnection
          .get(Config.API_PATH + "?" + this.query);
    }

    /**
     * Post query
     * @param callback result callback
     */
    public void post(Callback<T> callback){
        this.userCallback = callback;
        mHttpConnection
                .post(Config.API_PATH , this.query);
    }

    /**
     * Cancel query
     */
    public void cancel()
    {
        mHttpConnection.cancel();
    }

    /**
     * Produces name=value pairs joined with '&', with names and values encoded as UTF-8. Since
     * params is a HashMap, the pair order follows hashing, not the order the setters were called
     * in.
     */
    private static String createQuery(Map<String, String> params)
    {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            parameters
              .add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return URLEncodedUtils.format(parameters, "UTF-8");
    }

    /**
     * It creates new instance of AKRequester.
     * 
     * @param <T> object
     */
    public static class Builder<T extends AKObject>
    {

        /**
         * Every setter writes here, so calling a setter twice for the same key keeps only the last
         * value.
         */
        private Map<String, String> params;
        private Context             mContext;
        private Class<T>            cls;

        public Builder(Context mContext, Class<? extends AKObject> entity)
        {
            this.mContext = mContext;
            // Unchecked cast: the caller must choose T to match entity, or the parsed objects will
            // have the wrong class.
            this.cls = (Class<T>) entity;

            AKEntity ak = entity.getAnnotation(AKEntity.class);

            // Each query starts with the key, device and language entries; resource comes from the
            // AKEntity annotation when present and can still be replaced through setResource.
            params = Maps.newHashMap();
            params.put("key" , Config.API_KEY);
            params.put("device", "android");
            params.put("edir_lang", mContext.getString(R.string.edir_lang));
            if (ak != null)
            {
                params.put("resource", ak.resource());
            }
        }

        public Builder<T> setCategory(boolean category)
        {
            params.put("category", Boolean.toString(category));
            return this;
        }

        public Builder<T> setResource(String resource)
        {
            params.put("resource", resource);
            return this;
        }

        public Builder<T> setModule(String module){
            params.put("module",module);
            return this;
        }

        public Builder<T> setYear(int year)
        {
            params.put("year", year + "");
            return this;
        }

        public Builder<T> setMonth(int month)
        {
            // Zero-padded to two digits with US digits, so 3 is sent as "03"; setDay works the
            // same way.
            params.put("month", String.format(Locale.US, "%02d", month));
            return this;
        }

        public Builder<T> setDay(int day)
        {
            params.put("day", String.format(Locale.US, "%02d", day));
            return this;
        }

        public Builder<T> setCategoryId(long category_id)
        {
            params.put("category_id", Long.toString(category_id));
            return this;
        }

        public Builder<T> setFatherId(long father_id)
        {
            params.put("father_id", Long.toString(father_id));
            return this;
        }

        public Builder<T> setId(long id)
        {
            params.put("id", Long.toString(id));
            return this;
        }

        public Builder<T> setKeyword(String keyword)
        {
            params.put("keyword", keyword);
            return this;
        }

        public Builder<T> setSearchBy(AKSearchBy searchBy)
        {
            params.put("searchBy", searchBy.toString());
            return this;
        }

        public Builder<T> setType(AKType type)
        {
            params.put("type", type.toString());
            return this;
        }

        public Builder<T> setPage(int page)
        {
            params.put("page", Integer.toString(page));
            return this;
        }

        public Builder<T> setAccountId(String id)
        {
            params.put("account_id", id);
            return this;
        }

        public Builder<T> setTo(String to){
            params.put("to", to);
            return this;
        }

        public Builder<T> setName(String name){
            params.put("name", name);
            return this;
        }

        public Builder<T> setFrom(String from){
            params.put("from", from);
            return this;
        }

        public Builder<T> setSubject(String subject){
            params.put("subject", subject);
            return this;
        }
        public Builder<T> setBody(String body){
            params.put("body", body);
            return this;
        }

        public Builder<T> setQtd(int qtd)
        {
            params.put("qtd", qtd + "");
            return this;
        }

        /**
         * Each lat/long pair becomes a numbered drawLat/drawLong entry with nine decimals, for
         * example (10.5, 20.25) gives drawLat0=10.500000000 and drawLong0=20.250000000. A null or
         * odd-length array is rejected.
         */
        public Builder<T> setRect(double... points)
        {
            if (points == null || (points.length % 2) != 0)
                throw new IllegalArgumentException("Invalid number of points");
            // points come as lat/long pairs; j numbers the pairs
            for (int i = 0, j = 0; i < points.length; i++, j++)
            {
                params.put("drawLat" + j, String.format(Locale.US, "%.9f", points[i++]));
                params.put("drawLong" + j, String.format(Locale.US, "%.9f", points[i]));
            }
            return this;
        }

        /**
         * Only the first pair is used. An empty array passes the even-length check and then fails
         * on points[0] with ArrayIndexOutOfBoundsException.
         */
        public Builder<T> setMyPosition(float... points){
            if (points == null || (points.length % 2) != 0)
                throw new IllegalArgumentException("Invalid number of points");

            params.put("myLat", String.format(Locale.US, "%.9f", points[0]));
            params.put("myLong", String.format(Locale.US, "%.9f", points[1]));
            return this;
        }

        public Builder<T> setOrderBy(String order)
        {
            params.put("orderBy" , order);
            return this;
        }

        public Builder<T> setOrderSequence(String sequence)
        {
            params.put("orderSequence" , sequence);
            return this;
        }

        public AKRequester<T> create()
        {
            // The encoded query is built once here, so changing the Builder afterwards does not
            // affect this requester.
            String query = createQuery(params);
            EdirectoryJNI.buildApiUrl(mContext, Config.API_PATH + query);
            return new AKRequester(mContext, cls, query);
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Status messages that arrive before run or post has been called are ignored.
        if (userCallback != null)
        {
            switch (HttpStatus.getInstancy(msg.what))
            {
                case START:
                    userCallback.onRequestStarted();
                    break;
                case SUCCEED:
                    // Any exception in this block, including a JSONException from AKResult or an
                    // exception thrown by onRequestCompleted itself, is reported through
                    // onRequestError.
                    try
                    {
                        // A non-String payload or an empty body is turned into an exception, so
                        // the error path handles it.
                        if (msg.obj instanceof String == false)
                        {
                            throw new InvalidObjectException(
                              "It was expected String type");
                        }
                        String jsonContent = (String) msg.obj;
                        if (TextUtils.isEmpty(jsonContent))
                        {
                            throw new UnsupportedOperationException(
                              "It can not parse empty data.");
                        }
                        AKResult<T> akResult = new AKResult<T>(cls, jsonContent);
                        userCallback.onRequestCompleted(akResult);
                    }
                    catch (Exception e)
                    {
                        userCallback.onRequestError(e);
                    }
                    break;
                case ERROR:
                    // For ERROR the message object must be an Exception; anything else makes this
                    // cast throw.
                    userCallback.onRequestError((Exception) msg.obj);
                    break;
                case CANCELLED:
                    userCallback.onRequestCancelled();
                    break;
            }
        }
    }

    /**
     * Callback for AKRequest
     */
    public interface Callback<F extends AKObject>
    {
        /**
         * AKResult parse after successful http connect.
         */
        public void onRequestCompleted(AKResult<F> akResult);

        /***
         * Error when connect.
         */
        public void onRequestError(Throwable e);

        /**
         * Connect is started.
         */
        public void onRequestStarted();

        /**
         * Connect is cancelled.
         */
        public void onRequestCancelled();
    }

}
