/*
 * Loads and caches the server configuration in two chained requests, general settings first and
 * then per-module level settings, and reports the result once to the listener given to loadConf.
 * Both results are held in static fields shared by every caller. A progress dialog stays up across
 * both requests and is dismissed on final success or on any failure. initInstance must run before
 * getInstace returns non-null.
 */
package com.garbetra.apps.edirectory;

import android.app.ProgressDialog;
import android.content.Context;

import com.garbetra.apps.edirectory.arcaKit.AKConfig;
import com.garbetra.apps.edirectory.arcaKit.AKLevelConf;
import com.garbetra.apps.edirectory.arcaKit.AKRequester;
import com.garbetra.apps.edirectory.arcaKit.AKResult;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.zaltenix.R;
import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.google.common.reflect.TypeToken;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Session {

    private static Session instance;

    private static AKConfig mGeneralConf;
    /**
     * Maps each module name to its level settings, keyed by level number; null until the
     * modulesConf request succeeds.
     */
    private static Map<String, Map<Integer, AKLevelConf>> mModuleConf;

    private ProgressDialog mSpinner;
    /**
     * Only the most recent listener is kept, so a second loadConf call replaces the first caller's
     * listener.
     */
    private OnLoadConfListener mListener;

    private Session(){}

    public static void initInstance(){
        if(instance==null){
            instance = new Session();
        }
    }

    public static Session getInstace(){
        return instance;
    }

    public AKConfig getGeneralConf(){
        return mGeneralConf;
    }

    public Map<String, Map<Integer, AKLevelConf>> getModuleLevelConfMap(){
        return mModuleConf;
    }

    public void loadConf(Context context, OnLoadConfListener listener){
        mListener = listener;

        loadGeneralConf(context);
    }

    private void loadModuleConf(Context context){

        if(mModuleConf!=null){
            mListener.onCompleted(true, null);
        }
        else{
            AKRequester.Builder<AKObject> builder =  new AKRequester.Builder<AKObject>(context, AKObject.class);
            builder.setResource("modulesConf");
            AKRequester<AKObject> akRequester = builder.create();
            akRequester.run(new LoadConfCallback(context));
        }
    }

    private void loadGeneralConf(Context context){
        // When the general settings are already cached, success is reported at once without
        // issuing any request.
        if(mGeneralConf!=null){
            mListener.onCompleted(true, null);
        }
        else{
            AKRequester.Builder<AKObject> builder = new AKRequester.Builder<AKObject>(context, AKConfig.class);

            AKRequester<AKObject> requester= builder.create();

            requester.run(new LoadConfCallback(context));
        }
    }

    private class LoadConfCallback implements AKRequester.Callback<AKObject>{

        Context mContext;

        public LoadConfCallback(Context context){
            mContext = context;
        }

        @Override
        public void onRequestStarted() {
            // Shows a dialog only when none is showing, so the chained second request reuses the
            // dialog opened by the first.
            if(mSpinner==null || !mSpinner.isShowing())
                mSpinner = ProgressDialog.show(mContext, null, mContext.getString(R.string.loading_setting));
        }

        @Override
        public void onRequestCompleted(AKResult<AKObject> result) {
            String content = result.getJsonString();
            JSONObject jobj;
            JSONArray jarray;
            try {
                jobj = new JSONObject(content);
                jarray = jobj.getJSONArray("results");

                // The resource name tells which step finished. "getConf" parses the first element
                // of the results array as general settings and chains the module request, keeping
                // the dialog up. "modulesConf" ends the sequence.
                if("getConf".equals(result.getResource())){
                    String json = jarray.getString(0);
                    mGeneralConf = AKConfig.createInstace(json);

                    loadModuleConf(mContext);
                }
                else if("modulesConf".equals(result.getResource())){
                    mSpinner.dismiss();

                    String json = jarray.toString();
                    mModuleConf = buildModuleConf(json);

                    if(mListener!=null) mListener.onCompleted(true, null);
                }

            } catch (Exception e) {
                // Any parse failure, including a duplicate level in buildModuleConf, ends the
                // sequence with isLoaded false and the exception message.
                mSpinner.dismiss();
                e.printStackTrace();
                if(mListener!=null) mListener.onCompleted(false, e.getMessage());
            }
        }

        @Override
        public void onRequestError(Throwable error) {
            mSpinner.dismiss();

            if(mListener!=null) mListener.onCompleted(false, error.getMessage());
        }

        @Override
        public void onRequestCancelled() {
        }
    }

    /**
     * Expects the results array as a list of objects, each mapping module names to lists of level
     * settings, and re-indexes each list by level. For example
     * [{"listing":[{"level":10},{"level":30}]}] yields listing -> {10, 30}. A module name repeated
     * in a later object replaces the earlier entry, and Maps.uniqueIndex throws if two entries in
     * one list share a level.
     */
    private Map<String, Map<Integer, AKLevelConf>> buildModuleConf(String json){
        Type collectionType = new TypeToken<List<Map<String,List<AKLevelConf>>>>(){}.getType();
        GsonBuilder gson = new GsonBuilder();
        AKLevelConf.registerAdapters(gson);
        List<Map<String,List<AKLevelConf>>> o = gson.create().fromJson(json, collectionType);

        Map<String, Map<Integer, AKLevelConf>> modules = Maps.newHashMap();
        for(Map<String,List<AKLevelConf>> m : o){
            if(!m.isEmpty()){
                Iterator<String> it = m.keySet().iterator();
                while(it.hasNext()){
                    String key = it.next();
                    modules.put(key, Maps.uniqueIndex(m.get(key), new Function<AKLevelConf, Integer>() {
                        @Override
                        public Integer apply(AKLevelConf m) {
                            return m.getLevel();
                        }
                    }));
                }
            }

        }

        return modules;
    }


    public interface OnLoadConfListener {

        void onCompleted(boolean isLoaded, String error);
    }
}
