/*
 * A mutable holder for one feed item's fields, filled through setters by whoever builds it; rows
 * show its title, date and description, and its url names the episode's audio.
 */
package com.dorsabex;

/**
 * One feed item. The path is the local file of a downloaded episode, empty until one is known.
 */
public class News {
	private String title;
	private String link;
	private String desc;
	private String date;
	private String url;
	/**
	 * Starts as the empty string, not null, so get_path gives a String even for an item never
	 * downloaded, unless set_path is handed null.
	 */
	private String path = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String get_path() {
		return path;
	}

	public void set_path(String path) {
		this.path = path;
	}
}
