// Stand-in for the social sign-in SDK's user object: an id and a first name.
package com.facebook.model;

public class GraphUser {
	private final String id;
	private final String firstName;

	public GraphUser(String id, String firstName) {
		this.id = id;
		this.firstName = firstName;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}
}
