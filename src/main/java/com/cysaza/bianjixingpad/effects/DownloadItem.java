/*
 * Holds one download's id, display name, file path, type and effect. The no-argument constructor
 * leaves every field at its default value, 0 or null.
 */
package com.cysaza.bianjixingpad.effects;

public class DownloadItem {
	long id;
	String name;
	String path;

	int type;
	EffectInfo effect;

	public DownloadItem() {

	}

	public DownloadItem(long id, String name, String path, int type, EffectInfo effect) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.type = type;
		this.effect = effect;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public EffectInfo getEffect() {
		return effect;
	}

}
