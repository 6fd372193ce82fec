package com.symerix.account.tickets;

import org.json.JSONObject;

/**
 * A ticket topic. toString returns the name, so the spinner can list topics directly.
 */
class Topic {

	private final String topicId;
	private final String name;

	Topic(String topicId, String name) {
		this.topicId = topicId;
		this.name = name;
	}

	static Topic generateTopic(JSONObject jObject) {
		return new Topic(jObject.optString("topic_id"), jObject.optString("topic_name"));
	}

	public String getTopicId() {
		return topicId;
	}

	@Override
	public String toString() {
		return name;
	}
}
