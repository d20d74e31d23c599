/*
 * Wraps one JSON reply from the directory API. The constructor reads the paging counts, the type,
 * error and success flags, and keeps the raw results value. getObject and getObjects then fill
 * instances of the entity class from that value by reflection, reading each declared field under
 * its own name or under the name given by its AKElement annotation. Nested photo arrays are filled
 * by the same routine, and the private converters turn JSON strings into doubles, booleans and
 * dates.
 */
package com.garbetra.apps.edirectory.arcaKit;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.garbetra.apps.edirectory.arcaKit.annotation.AKElement;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.arcaKit.model.AKPhoto;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AKResult<AK extends AKObject>
{
    /**
     * Either taken from the JSON "success" value or, when that key is missing, true only if no
     * error text was found.
     */
    private boolean success;
    private String resource;
    private int totalResults;
    private int resultPerPage;
    private int totalPages;
    private String error;

    private String mJsonString;
    /**
     * Raw "results" value, either a JSONObject or a JSONArray; it is converted only when getObject
     * or getObjects is called.
     */
    private Object results;
    private Class<AK> cls;

    /**
     * Throws JSONException if the text is not a JSON object. Keys that are missing leave their
     * fields at 0, false or null.
     */
    public AKResult(Class<AK> cls, String mJsonString) throws JSONException
    {
        super();

        this.mJsonString = mJsonString;
        final JSONObject jresult = new JSONObject(mJsonString);

        if (jresult.has("total_results"))
        {
            totalResults = jresult.getInt("total_results");
        }

        if (jresult.has("total_pages"))
        {
            totalPages = jresult.getInt("total_pages");
        }

        if (jresult.has("results_per_page"))
        {
            resultPerPage = jresult.getInt("results_per_page");
        }

        if (jresult.has("type"))
        {
            resource = jresult.getString("type");
        }

        if (jresult.has("error"))
        {
            error = jresult.getString("error");
        }

        // "message" is read after "error", so when both are present the message text wins.
        if (jresult.has("message"))
        {
            error = jresult.getString("message");
        }

        if (jresult.has("success"))
        {
            success = jresult.getBoolean("success");
        }else{
            // For example {"message":"x"} with no "success" key gives error "x" and success false.
            success = TextUtils.isEmpty(error);
        }

        if (jresult.has("results"))
        {
            results = jresult.get("results");
        }

        this.cls = cls;
    }

    public Class<AK> getClassType()
    {
        return cls;
    }

    @SuppressWarnings("unchecked")
    private <T> T parseObject(Class<T> cls, JSONObject jo) throws InstantiationException,
      IllegalAccessException, JSONException
    {
        final T o = cls.newInstance();
        Field[] fields = cls.getDeclaredFields();
        for (Field f : fields)
        {
            String name = f.getName();
            if (!f.isAccessible()) f.setAccessible(true);
            AKElement e = f.getAnnotation(AKElement.class);
            if(e != null){
                if(!TextUtils.isEmpty(e.name())){
                    name = e.name();
                }else if (e.names() != null){
                    for(String n : e.names()){
                        name = n;
                        if(jo.has(name)){
                            break;
                        }
                    }
                }
            }

            Object value = null;
            if(jo.has(name)){
                if (f.getType() == int.class)
                {
                    value = jo.getInt(name);
                }
                else if (f.getType() == long.class)
                {
                    value = jo.getLong(name);
                }
                else if (f.getType() == short.class)
                {
                    value = (short)jo.getInt(name);
                }
                else if (f.getType() == double.class)
                {
                    // Doubles and floats are read as text and converted by fromString, so "null"
                    // or empty text gives 0.
                    value = fromString(jo.getString(name));
                }
                else if (f.getType() == float.class)
                {
                    value = (float)fromString(jo.getString(name));
                }
                else if (f.getType() == boolean.class)
                {
                    value = booleanFromString(jo.getString(name));
                }
                else if (f.getType() == String.class)
                {
                    value = jo.getString(name);
                    if("null".equals(value)){
                        value = null;
                    }

                    if(value != null){
                        // Runs of two or more ", " collapse into one, so "Main St, , , Town"
                        // becomes "Main St, Town".
                        value = ((String)value).replaceAll("(,\\s){2,}", ", ");
                    }
                }
                else if (f.getType() == Date.class)
                {
                    // Date fields rely on the AKElement format; text that cannot be parsed gives
                    // null, and the field is left unset.
                    value = dateFromString(jo.getString(name), e.format());
                }
                else if (f.getType() == AKPhoto[].class)
                {
                    final JSONArray ja = jo.getJSONArray(name);
                    List<AKPhoto> photos = Lists.newArrayList();
                    for (int i = 0; i < ja.length(); i++)
                    {
                        AKPhoto photo = parseObject(AKPhoto.class, ja.getJSONObject(i));
                        // Photos without a valid image URL are dropped, so the array can be
                        // shorter than the JSON array.
                        if (photo != null && URLUtil.isValidUrl(photo.getImageurl()))
                        {
                            photos.add(photo);
                        }
                    }
                    AKPhoto[] p = new AKPhoto[photos.size()];
                    value = photos.toArray(p);
                }
                else if (f.getType() == int[].class)
                {
                    Object item = jo.get(name);
                    // A JSON null leaves the int[] field unset; any non-integer element throws and
                    // aborts the whole parse.
                    if (item != JSONObject.NULL) {
                        final JSONArray ja = (JSONArray) item;
                        List<Integer> array = Lists.newArrayList();
                        try {
                            for (int i = 0; i < ja.length(); i++) {
                                array.add(ja.getInt(i));
                            }
                            value = Ints.toArray(array);
                        } catch (Throwable e1) {
                            throw e1;
                        }
                    }
                }
            }

            if(value != null){
                f.set(o, value);
            }
        }
        // Any exception from applyKeyFilter is only printed; the filled object is still returned.
        if(o instanceof AKObject){
            try
            {
                ((AKObject) o).applyKeyFilter();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return o;
    }

    /**
     * Return the object content available in results.
     * @return AKObject
     */
    public AK getObject()
    {
        // Returns null when results is missing, is an array, or cannot be parsed.
        AKObject object = null;
        if (results != null && results instanceof JSONObject)
        {
            try
            {
                object = parseObject(cls, (JSONObject) results);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return (AK)object;
    }

    @SuppressWarnings("unchecked")
    public List<AK> getObjects()
    {
        List<AK> list;
        // If any element fails to parse, the whole list becomes null. When results is missing or
        // is a single object, an empty list is returned instead, so callers must handle both null
        // and empty.
        if (results != null && results instanceof JSONArray)
        {
            try
            {
                JSONArray jarray = (JSONArray) results;
                list = Lists.newArrayList();
                for (int i = 0; i < jarray.length(); i++)
                {
                    JSONObject jo = jarray.getJSONObject(i);
                    list.add((AK) parseObject(cls, jo));
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                list = null;
            }
        }
        else
        {
            list = Lists.newArrayList();
        }
        return list;
    }

    public int getTotalResults()
    {
        return totalResults;
    }

    public int getResultPerPage()
    {
        return resultPerPage;
    }

    public int getTotalPages()
    {
        return totalPages;
    }

    public String getResource()
    {
        return resource;
    }

    public String getError()
    {
        return error;
    }

    public boolean isSuccess()
    {
        return success;
    }

    private Date dateFromString(String value, String format)
    {
        Date date = null;
        try
        {
            // Parsed with the device's default locale, so month or day names in the text must
            // match that locale.
            date = new SimpleDateFormat(format, Locale.getDefault()).parse(value);
        } catch (ParseException e1)
        {
        }
        return date;
    }

    private boolean booleanFromString(String value)
    {
        boolean result = false;
        if (!TextUtils.isEmpty(value))
        {
            // Besides "y", the number 1 and text that Boolean.parseBoolean accepts as "true" (case
            // ignored) give true.
            if("y".equalsIgnoreCase(value)){
                return true;
            }else{
                try
                {
                    // Any number other than 1, such as "0" or "2", gives false without trying
                    // parseBoolean; only non-numeric text gets that far.
                    result = Integer.parseInt(value) == 1;
                } catch (Exception e1)
                {
                    try
                    {
                        if (Boolean.parseBoolean(value))
                        {
                            result = true;
                        }
                        else
                        {
                            result = false;
                        }
                    } catch (Exception e2)
                    {
                    }
                }
            }
        }
        return result;
    }

    private double fromString(String value)
    {
        // "12.5" gives 12.5, and empty text or "null" in any case gives 0. Other non-numeric text
        // makes Double.parseDouble throw NumberFormatException, which ends the whole parseObject
        // call.
        return (!TextUtils.isEmpty(value))
          ? (value.equalsIgnoreCase("null") ? 0 : Double.parseDouble(value)) : 0;
    }

    /**
     * The unparsed reply text exactly as it was passed to the constructor.
     */
    public String getJsonString()
    {
        return mJsonString;
    }
}
