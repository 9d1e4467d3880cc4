/*
 * Serializable carrier for a comment or reply on a tweet: the tweet id, a position, the text, the
 * id being replied to and the replied-to user's name and id, with chainable setters.
 */
package com.belnenia.laijie.rxbus.rxbean;

import java.io.Serializable;

/**
 * 评论、回复
 */

public class RxTweetComment implements Serializable {
	private String tweetId;
	private int position;
	private String content;
	private String replyId;
	private String replyusername;
	private String replyuserid;

	public String getReplyuserid() {
		return replyuserid;
	}

	/**
	 * Returns this, as the other setters do, so calls chain on one instance.
	 */
	public RxTweetComment setReplyuserid(String replyuserid) {
		this.replyuserid = replyuserid;
		return this;
	}

	/**
	 * Shorter form for plain comments: replyusername and replyuserid become empty strings, not
	 * null, so callers reading them need no null check.
	 */
	public RxTweetComment(String tweetId, int position, String content, String replyId) {
		this(tweetId, position, content, replyId, "", "");
	}

	public String getReplyusername() {
		return replyusername;
	}

	public RxTweetComment(String tweetId, int position, String content, String replyId, String replyusername, String replyuserid) {
		this.tweetId = tweetId;
		this.position = position;
		this.content = content;
		this.replyId = replyId;
		this.replyusername = replyusername;
		this.replyuserid = replyuserid;
	}

	public String getReplyId() {
		return replyId;
	}

	public RxTweetComment setReplyId(String replyId) {
		this.replyId = replyId;
		return this;
	}

	public String getContent() {
		return content;
	}

	public RxTweetComment setContent(String content) {
		this.content = content;
		return this;
	}


	public String getTweetId() {
		return tweetId;
	}

	public RxTweetComment setTweetId(String tweetId) {
		this.tweetId = tweetId;
		return this;
	}

	public int getPosition() {
		return position;
	}

	public RxTweetComment setPosition(int position) {
		this.position = position;
		return this;
	}

	@Override
	public String toString() {
		// The text lists tweetId, position, content and replyId only; the reply user name and id
		// are left out.
		return "RxTweetComment{" +
				"tweetId='" + tweetId + '\'' +
				", position=" + position +
				", content='" + content + '\'' +
				", replyId='" + replyId + '\'' +
				'}';
	}
}
