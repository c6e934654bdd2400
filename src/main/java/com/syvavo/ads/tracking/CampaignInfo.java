/*
 * Holds the four utm campaign fields plus a custom field and turns them into a URL query string
 * for tracking links.
 */
package com.syvavo.ads.tracking;

import java.net.URLEncoder;

public class CampaignInfo {
	
	/**
	 * Fields default to empty strings, and buildQueryString skips any field that is null or empty.
	 */
	protected String source = "";
	protected String campaign = "";
	protected String content = "";
	protected String medium = "";
	protected String custom = "";
	
	/**
	 * Fields are appended in a fixed order: campaign, source, medium, content, custom, with each
	 * value URL-encoded. Only campaign is written without a leading &. For example, campaign
	 * spring and source com.a.b give utm_campaign=spring&utm_source=com.a.b, while an empty
	 * campaign makes the result start with &utm_source=.
	 */
	public static String buildQueryString(final CampaignInfo info){
		String queryString = "";
		if (info.getCampaign() != null && !info.getCampaign().equalsIgnoreCase("")) {
			queryString += "utm_campaign=" + URLEncoder.encode(info.getCampaign());
		}
		if (info.getSource() != null && !info.getSource().equalsIgnoreCase("")) {
			queryString += "&utm_source=" + URLEncoder.encode(info.getSource());
		}
		if (info.getMedium() != null && !info.getMedium().equalsIgnoreCase("")) {
			queryString += "&utm_medium=" + URLEncoder.encode(info.getMedium());
		}
		if (info.getContent() != null && !info.getContent().equalsIgnoreCase("")) {
			queryString += "&utm_content=" + URLEncoder.encode(info.getContent());
		}
		if (info.getCustom() != null && !info.getCustom().equalsIgnoreCase("")) {
			queryString += "&utm_custom=" + URLEncoder.encode(info.getCustom());
		}
		return queryString;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCampaign() {
		return campaign;
	}

	public void setCampaign(String campaign) {
		this.campaign = campaign;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMedium() {
		return medium;
	}

	public void setMedium(String medium) {
		this.medium = medium;
	}

	public String getCustom() {
		return custom;
	}

	public void setCustom(String custom) {
		this.custom = custom;
	}

	@Override
	public String toString() {
		// The custom field is left out of this text.
		return "CampaignInfo [source=" + source + ", campaign=" + campaign + ", content=" + content + ", medium=" + medium + "]";
	}
}
