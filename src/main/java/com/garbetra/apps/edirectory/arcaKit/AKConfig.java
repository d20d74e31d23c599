/*
 * Holds the general app settings returned by the "getConf" resource and builds them from JSON.
 * createInstace configures Gson with underscore field naming and two custom deserializers. One
 * turns "on" or "yes" strings into booleans, and the other turns an object of per-network entries
 * into a name-to-flag map. The boxed Boolean fields stay null when a key is absent, and each
 * is-getter reads null as false.
 */
package com.garbetra.apps.edirectory.arcaKit;

import com.garbetra.apps.edirectory.arcaKit.annotation.AKEntity;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Maps;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

@AKEntity(resource="getConf")
public class AKConfig extends AKObject{

    /**
     * Numeric build codes returned by getApiVersionBuild; only V1_1 is tied to a specific version
     * string.
     */
    public interface ApiVersionBuilds {
        int V1 = 1;
        int V1_1 = 2;
    }

	private static final long serialVersionUID = -4845159774103995678L;

    private String appApiVersion;

	private String currency;
	private String distanceLabel;
	private String formatDate;
	/**
	 * Social network name mapped to its enabled flag, filled by MapDeserializer.
	 */
	private Map<String, Boolean> socialNetworkSettings; 
	private Boolean edirReviews; // flag indicates if allow reviews
	private Boolean reviewApprove;
    private Boolean reviewArticleEnabled;
    private Boolean reviewListingEnabled;
    private Boolean reviewPromotionEnabled;
    private Boolean reviewManditory;

	/**
	 * Parses one configuration object; Session passes it the first element of the results array.
	 */
	public static AKConfig createInstace(String json){
		GsonBuilder gson = new GsonBuilder();
		gson.registerTypeAdapter(Boolean.class, new BooleanDeserializer());
		gson.registerTypeAdapter(Map.class, new MapDeserializer());
		// Underscore naming maps JSON keys such as "app_api_version" and "edir_reviews" to the
		// camel-case fields.
		gson.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		return gson.create().fromJson(json, AKConfig.class);
	}

	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getDistanceLabel() {
		return distanceLabel;
	}
	public void setDistanceLabel(String distanceLabel) {
		this.distanceLabel = distanceLabel;
	}
	public String getFormatDate() {
		return formatDate;
	}
	public void setFormatDate(String formatDate) {
		this.formatDate = formatDate;
	}
	public Map<String, Boolean> getSocialNetworkSettings() {
		return socialNetworkSettings;
	}
	public void setSocialNetworkSettings(Map<String, Boolean> socialNetworkSettings) {
		this.socialNetworkSettings = socialNetworkSettings;
	}
	public boolean isEdirReviews() {
		return Boolean.TRUE.equals(edirReviews);
	}
	public void setEdirReviews(boolean edirReviews) {
		this.edirReviews = edirReviews;
	}

	public boolean isReviewApprove() {
		return Boolean.TRUE.equals(reviewApprove);
	}

	public void setReviewApprove(boolean reviewApprove) {
		this.reviewApprove = reviewApprove;
	}

    public boolean isReviewArticleEnabled() {
        return Boolean.TRUE.equals(this.reviewArticleEnabled);
    }

    public void setReviewArticleEnabled(boolean reviewArticleEnabled) {
        this.reviewArticleEnabled = reviewArticleEnabled;
    }

    public boolean isReviewListingEnabled() {
        return Boolean.TRUE.equals(this.reviewListingEnabled);
    }

    public void setReviewListingEnabled(boolean reviewListingEnabled) {
        this.reviewListingEnabled = reviewListingEnabled;
    }

    public boolean isReviewPromotionEnabled() {
        return Boolean.TRUE.equals(this.reviewPromotionEnabled);
    }

    public void setReviewPromotionEnabled(boolean reviewPromotionEnabled) {
        this.reviewPromotionEnabled = reviewPromotionEnabled;
    }

    public boolean isReviewManditory() {
        return Boolean.TRUE.equals(this.reviewManditory);
    }

    public void setReviewManditory(boolean reviewManditory) {
        this.reviewManditory = reviewManditory;
    }

    /**
     * An appApiVersion of "1.1", in any letter case, gives V1_1 (2). Every other value, including
     * null or "1.0", falls back to V1 (1).
     */
    public int getApiVersionBuild(){
        if ("1.1".equalsIgnoreCase(appApiVersion))
            return ApiVersionBuilds.V1_1;
        return ApiVersionBuilds.V1;
    }

    public String getAppApiVersion() {
        return appApiVersion;
    }

    public void setAppApiVersion(String version) {
        this.appApiVersion = version;
    }

	/**
	 * Gson uses this for every Boolean field of AKConfig. The primitive is read as a string and
	 * only "on" or "yes" are true, so "1", "true" or "off" all give false. A non-primitive value
	 * throws.
	 */
	public static class BooleanDeserializer implements JsonDeserializer<Boolean>{

		@Override
		public Boolean deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			String value = json.getAsJsonPrimitive().getAsString();
			return value.equals("on") || value.equals("yes");
		}
		
	}
	
	/**
	 * Each member of the incoming object must itself be an object with a "value" member, and the
	 * flag is true only when that value is "yes". For example
	 * {"share":{"value":"yes"},"login":{"value":"no"}} gives share=true, login=false. An empty
	 * object yields an empty map.
	 */
	public static class MapDeserializer implements JsonDeserializer<Map<String, Boolean>>{

		@Override
		public Map<String, Boolean> deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			JsonObject object = json.getAsJsonObject();
			Map<String, Boolean> map = Maps.newHashMap();
			if(object!=null && !object.entrySet().isEmpty()){
				Iterator<Map.Entry<String,JsonElement>> entries = object.entrySet().iterator();
				while(entries.hasNext()){
					Map.Entry<String, JsonElement> entry = entries.next();
					map.put(entry.getKey(), entry.getValue().getAsJsonObject().get("value").getAsString().equals("yes"));
				}
			}
			return map;
		}
		
	}

    /*
        Default methods; the configuration has no id, title or point
     */

	@Override
	public long getId() {
		return 0;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public LatLng getPoint() {
		return null;
	}
}
