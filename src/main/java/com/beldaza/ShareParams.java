/*
 * Mutable holder for the fields of a share request: title, source URL, content, image URL and
 * share mode. Each field is a plain string with a getter and a setter and no validation.
 */
package com.beldaza;

/**
 * 分享参数支持的字段
 * */
public class ShareParams {
	private String title;
	private String sourceUrl;
	private String content;
	private String imgUrl;
	private String shareMode;

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getShareMode() {
		return shareMode;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setShareMode(String shareMode) {
		this.shareMode = shareMode;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		// Prints every field, showing null for any field that was never set.
		return "ShareParams [title=" + title + ", sourceUrl=" + sourceUrl
				+ ", content=" + content + ", imgUrl=" + imgUrl
				+ ", shareMode=" + shareMode + "]";
	}
}
