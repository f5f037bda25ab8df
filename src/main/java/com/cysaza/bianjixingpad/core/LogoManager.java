package com.cysaza.bianjixingpad.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class LogoManager {
	public ElementState settings;
    public Bitmap logoBitmap;
    public static float aspectRatio = 0f;

    public boolean loaded;
    public boolean[] slotsEnabled;
    
    public LogoManager(Context context) {
    	slotsEnabled = new boolean[10];
    	settings = new ElementState();
    	
    	applyDefaults();
    	
        logoBitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.keditor_logo);
        aspectRatio = (float) logoBitmap.getWidth() / (float) logoBitmap.getHeight();

        logoBitmap = null;
        loaded = false;
        
        float logoW = aspectRatio * 0.09f * 3 / 4;
        settings.bounds = new RectF(
        		0.97f - logoW, 
        		0.97f - 0.09f,
        		0.97f,
        		0.97f);
        
        settings.text = "";
        settings.duration = 0;
        settings.visible = true;
        settings.styleIndex = 100;
        settings.frameIndex = 1;
        settings.trackIndex = 0;
        
	  	for (int i = 0; i < 10; i++) {
	  		slotsEnabled[i] = true;
	  	}
    }
    
    public void applyDefaults() {
    	settings.posX = 10.0f;
    	settings.posY = 5.0f;
    	settings.ratioX = 10.0f;
    	settings.ratioY = 4.0f;
    	settings.angle = 6.0f;
    	settings.opacity = 30L;
    	settings.layerZ = 10;
    	
    	reloadLogo();
    }
    
    public void applySettings(ElementState s) {
    	boolean needsRedraw = settings.sameAs(s);
    	settings.copyFrom(s);
    	if (QditorApplication.cacheManager.getSize() > 0 && needsRedraw) {
        	CTimelineCtrl.instance.dirty = true;
    	}
    }
    
    public void transferXml(XmlSerializer serializer, XmlPullParser parser, boolean write) {
    	if (write) {
    		try {
                serializer.startTag(null, "project_setting");
                serializer.attribute(null, "logo_opacity", String.valueOf(settings.duration));
                serializer.attribute(null, "logo_path", settings.text);
                serializer.attribute(null, "logo_left", String.valueOf(settings.bounds.left));
                serializer.attribute(null, "logo_top", String.valueOf(settings.bounds.top));
                serializer.attribute(null, "logo_right", String.valueOf(settings.bounds.right));
                serializer.attribute(null, "logo_bottom", String.valueOf(settings.bounds.bottom));
                serializer.attribute(null, "isuselogo", String.valueOf(settings.visible));
                serializer.endTag(null, "project_setting");   				
    		} catch (Exception e) {
    			
    		}
    	} else {
			try {
				parser.require(XmlPullParser.START_TAG, null, "project_setting");
				String opacity = parser.getAttributeValue(null, "logo_opacity");

				if (opacity != null) {
					settings.duration = Long.parseLong(opacity);
				}
				
				String path = parser.getAttributeValue(null, "logo_path");
				if (path != null) {
					settings.text = path;
					settings.trackIndex = EditorUtil.hashString(settings.text);
				}
				String left = parser.getAttributeValue(null, "logo_left");
				if (left != null) {
					settings.bounds.left = Float.parseFloat(left);
				}

				String top = parser.getAttributeValue(null, "logo_top");
				if (top != null) {
					settings.bounds.top = Float.parseFloat(top);
				}

				String right = parser.getAttributeValue(null, "logo_right");
				if (right != null) {
					settings.bounds.right = Float.parseFloat(right);
				}

				String bottom = parser.getAttributeValue(null, "logo_bottom");
				if (bottom != null) {
					settings.bounds.bottom = Float.parseFloat(bottom);
				}
				
				String visible = parser.getAttributeValue(null, "isuselogo");
				if (visible != null) {
					settings.visible = Boolean.parseBoolean(visible);
				}

				reloadLogo();
				
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) continue;
					EditorUtil.skipElement(parser);
				}
				parser.require(XmlPullParser.END_TAG, null, "project_setting");
				
			} catch (Exception e) {
				
			}
    	}

    }
    
    public void reloadLogo() {
    	// dispose logo
    	if (logoBitmap != null) {
			BitmapUtils.recycleBitmap(logoBitmap);
			logoBitmap = null;
    	}
    	
		if (settings.visible) {
	        logoBitmap = BitmapUtils.decodeResource(QditorActivity.appContext.getResources(), R.drawable.keditor_logo);
		} else {
			if (!settings.text.isEmpty()) {
				logoBitmap = BitmapUtils.decodeScaledFile(settings.text, 1280, 0);
			}
		}
    }
    
}
