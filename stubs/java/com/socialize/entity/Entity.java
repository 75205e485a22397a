/*
 * Stand-in for the Socialize SDK (a sharing and sign-in service, not rebuilt here): the thing that
 * a share bar is about, a key (the picture's URL) and a name to show.
 */
package com.socialize.entity;

public class Entity {

	private String key;
	private String name;

	public static Entity newInstance(String key, String name) {
		Entity entity = new Entity();
		entity.key = key;
		entity.name = name;
		return entity;
	}

	public String getName() {
		return name;
	}
}
