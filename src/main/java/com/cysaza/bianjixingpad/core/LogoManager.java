/*
 * Keeps the project's ElementState settings and the logo bitmap drawn from them. The constructor
 * measures the bundled logo to set the shared aspectRatio and a default bottom-right logo box in
 * 0..1 coordinates. transferXml saves or restores the project_setting element, reloadLogo replaces
 * the bitmap to follow useFlag and logoPath, and applySettings copies new values and marks the
 * timeline dirty if they differ.
 */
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
    /**
     * Static, so every instance and reader sees the ratio measured by the most recent constructor.
     */
    public static float aspectRatio = 0f;

    public boolean loaded;
    /** The project has changes not yet saved. */
    public boolean modified;
    public boolean[] trackEnabled;
    
    public LogoManager(Context context) {
    	trackEnabled = new boolean[10];
    	settings = new ElementState();
    	
    	applyDefaults();
    	
        logoBitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.keditor_logo);
        aspectRatio = (float) logoBitmap.getWidth() / (float) logoBitmap.getHeight();

        // The bitmap decoded here is dropped once its size has been taken.
        logoBitmap = null;
        loaded = false;
        
        // The box is 0.09 high with 0.03 margins to the right and bottom; for aspectRatio 2.0 the
        // width is 2.0*0.09*3/4 = 0.135, giving left 0.835, top 0.88, right 0.97 and bottom 0.97.
        float logoW = aspectRatio * 0.09f * 3 / 4;
        settings.logoBounds = new RectF(
        		0.97f - logoW, 
        		0.97f - 0.09f,
        		0.97f,
        		0.97f);
        
        settings.logoPath = "";
        settings.transparency = 0;
        settings.useFlag = true;
        settings.styleIndex = 100;
        settings.seekStepSeconds = 1;
        settings.trackIndex = 0;
        
	  	for (int i = 0; i < 10; i++) {
	  		trackEnabled[i] = true;
	  	}
    }
    
    public void applyDefaults() {
    	settings.photoDuration = 10.0f;
    	settings.textDuration = 5.0f;
    	settings.effectDuration = 10.0f;
    	settings.transitionDuration = 4.0f;
    	settings.titleDuration = 6.0f;
    	settings.timeScale = 30L;
    	settings.minGap = 10;
    	
    	reloadLogo();
    }
    
    public void applySettings(ElementState s) {
    	// Compared before copyFrom, because copying first would erase the difference; a redraw is
    	// flagged only when the cache manager holds content.
    	boolean needsRedraw = !settings.sameAs(s);
    	settings.copyFrom(s);
    	if (QditorApplication.cacheManager.getTotalLength() > 0 && needsRedraw) {
        	CTimelineCtrl.instance.dirty = true;
    	}
    }
    
    /**
     * write selects serializing the settings to serializer, otherwise parsing them from parser;
     * errors in either direction are rethrown as RuntimeException.
     */
    public void transferXml(XmlSerializer serializer, XmlPullParser parser, boolean write) {
    	if (write) {
    		try {
                serializer.startTag(null, "project_setting");
                serializer.attribute(null, "logo_opacity", String.valueOf(settings.transparency));
                serializer.attribute(null, "logo_path", settings.logoPath);
                serializer.attribute(null, "logo_left", String.valueOf(settings.logoBounds.left));
                serializer.attribute(null, "logo_top", String.valueOf(settings.logoBounds.top));
                serializer.attribute(null, "logo_right", String.valueOf(settings.logoBounds.right));
                serializer.attribute(null, "logo_bottom", String.valueOf(settings.logoBounds.bottom));
                serializer.attribute(null, "isuselogo", String.valueOf(settings.useFlag));
                serializer.endTag(null, "project_setting");   				
    		} catch (Exception e) {
    			throw new RuntimeException(e);
    		}
    	} else {
			try {
				// The parser must sit on the project_setting start tag; each attribute is
				// optional, and a missing one keeps the current value.
				parser.require(XmlPullParser.START_TAG, null, "project_setting");
				String opacity = parser.getAttributeValue(null, "logo_opacity");

				if (opacity != null) {
					settings.transparency = Long.parseLong(opacity);
				}
				
				String path = parser.getAttributeValue(null, "logo_path");
				if (path != null) {
					settings.logoPath = path;
					// trackIndex is derived from the hash of the logo path whenever a path is
					// read.
					settings.trackIndex = EditorUtil.hashString(settings.logoPath);
				}
				String left = parser.getAttributeValue(null, "logo_left");
				if (left != null) {
					settings.logoBounds.left = Float.parseFloat(left);
				}

				String top = parser.getAttributeValue(null, "logo_top");
				if (top != null) {
					settings.logoBounds.top = Float.parseFloat(top);
				}

				String right = parser.getAttributeValue(null, "logo_right");
				if (right != null) {
					settings.logoBounds.right = Float.parseFloat(right);
				}

				String bottom = parser.getAttributeValue(null, "logo_bottom");
				if (bottom != null) {
					settings.logoBounds.bottom = Float.parseFloat(bottom);
				}
				
				String visible = parser.getAttributeValue(null, "isuselogo");
				if (visible != null) {
					settings.useFlag = Boolean.parseBoolean(visible);
				}

				// Reloading after all attributes are applied makes the bitmap follow the restored
				// useFlag and logoPath.
				reloadLogo();
				
				// Child elements are skipped so that the parser ends on the matching end tag,
				// which the require below checks.
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) continue;
					EditorUtil.skipElement(parser);
				}
				parser.require(XmlPullParser.END_TAG, null, "project_setting");
				
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
    	}

    }
    
    /**
     * The old bitmap is recycled first. With useFlag set, the bundled logo is used; otherwise the
     * file at logoPath is decoded to at most 1280 pixels on its longer side, and an empty path
     * leaves logoBitmap null.
     */
    public void reloadLogo() {
    	// dispose logo
    	if (logoBitmap != null) {
			BitmapUtils.recycleBitmap(logoBitmap);
			logoBitmap = null;
    	}
    	
		if (settings.useFlag) {
	        logoBitmap = BitmapUtils.decodeResource(QditorActivity.appContext.getResources(), R.drawable.keditor_logo);
		} else {
			if (!settings.logoPath.isEmpty()) {
				logoBitmap = BitmapUtils.decodeScaledFile(settings.logoPath, 1280, 0);
			}
		}
    }
    
}
