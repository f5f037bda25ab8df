package com.cysaza.bianjixingpad.effects;

public class EffectInfo {
	public int type; // 1: anim; 2: border; 3: sticker; 4: word
	public long goodsId;
	public String name;
	public String thumbUrl;
	public String downloadUrl;
	public String fileName; // last path segment of downloadUrl: the name the package is saved under
	public int count;
	public int fileSize;
	public ItemHolder holder;
}
