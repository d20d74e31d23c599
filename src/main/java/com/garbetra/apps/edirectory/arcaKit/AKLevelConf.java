/*
 * Describes what one level of a module allows: an image count, flags for detail page, deal, SMS,
 * call and review, and a list of general content items. Instances come from Gson, which needs
 * registerAdapters applied first so that flags given as strings parse by the "y" rule. Absent
 * flags stay null, and the has-getters report them as false.
 */
package com.garbetra.apps.edirectory.arcaKit;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

public class AKLevelConf{
	private int level;
	private int images;
	private Boolean backlink;
	private Boolean detail;
	private Boolean deal;
	private Boolean sms;
	private Boolean call;
	private Boolean review;
	private List<String> general;
	
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	
	public boolean hasDetail() {
		return detail==null?false:detail;
	}
	public void setDetail(Boolean detail) {
		this.detail = detail;
	}
	public int getImages() {
		return images;
	}
	public void setImages(int images) {
		this.images = images;
	}
	public boolean hasBacklink() {
		return backlink==null?false:backlink;
	}
	public void setBacklink(Boolean backlink) {
		this.backlink = backlink;
	}
	public boolean hasDeal() {
		return deal==null?false:deal;
	}
	public void setDeal(Boolean deal) {
		this.deal = deal;
	}
	public boolean hasSms() {
		return sms==null?false:sms;
	}
	public void setSms(Boolean sms) {
		this.sms = sms;
	}
	public boolean hasCall() {
		return call==null?false:call;
	}
	public void setCall(Boolean call) {
		this.call = call;
	}
	public boolean hasReview() {
		return review==null?false:review;
	}
	public void setReview(Boolean review) {
		this.review = review;
	}
	public List<String> getGeneral() {
		return general;
	}
	public void setGeneral(List<String> general) {
		this.general = general;
	}
	
	/**
	 * Must be called on the builder before create(); without it Gson's default Boolean handling
	 * applies instead of the "y" rule.
	 */
	public static void registerAdapters(GsonBuilder gson){
		gson.registerTypeAdapter(Boolean.class, new BooleanDeserializer());
	}
	
	private static class BooleanDeserializer implements JsonDeserializer<Boolean>{

		@Override
		public Boolean deserialize(JsonElement json, Type type,
				JsonDeserializationContext context) throws JsonParseException {
			// Only the exact string "y" is true, so "Y", "yes" or "n" give false, and a JSON
			// object throws.
			return json.getAsString().equals("y");
		}
		
	}
	
	/**
	 * Searches the general list one item at a time for a case-sensitive match with the argument; a
	 * null list gives false. For example, with general ["url","email"], hasGeneral(GENERAL_URL) is
	 * true and hasGeneral(GENERAL_FAX) is false.
	 */
	public boolean hasGeneral(String generalInfo) {		
		if(general != null){
			Iterator<String> iterator = general.iterator();
			while(iterator.hasNext()){
				String item = iterator.next();
				if(item.equals(generalInfo)){
					return true;
				}
			}
		}		
		return false;
	}	

	/**
	 * Item names that hasGeneral looks for in the general list.
	 */
	public static final String GENERAL_SUMMARY_DESCRIPTION = "summary_description";
	public static final String GENERAL_LONG_DESCRIPTION = "long_description";
	public static final String GENERAL_HOURS_OF_WORK = "hours_of_work";
	public static final String GENERAL_MAIN_IMAGE = "main_image";
	public static final String GENERAL_LOCATIONS = "locations";
	public static final String GENERAL_ATTACHMENT_FILE = "attachment_file";
	public static final String GENERAL_URL = "url";
	public static final String GENERAL_VIDEO = "video";
	public static final String GENERAL_EMAIL = "email";
	public static final String GENERAL_FAX = "fax";
	public static final String GENERAL_BADGES = "badges";

	public static final String MODULE_LISTING = "listing";
	public static final String MODULE_CLASSIFIED = "classified";
	public static final String MODULE_EVENT = "event";
	public static final String MODULE_ARTICLE = "article";
}
