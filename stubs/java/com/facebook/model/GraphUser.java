/*
 * Stand-in for the Facebook SDK's signed-in user (see com.facebook.Session): the properties of the
 * device's Facebook account.
 */
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

public class GraphUser {

	private Map<String, Object> properties = new HashMap<String, Object>();

	public GraphUser(String id, String name, String email) {
		properties.put("id", id);
		properties.put("name", name);
		properties.put("email", email);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public String getId() {
		return (String) getProperty("id");
	}

	public String getName() {
		return (String) getProperty("name");
	}
}
