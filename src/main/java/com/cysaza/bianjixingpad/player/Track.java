/*
 * Keeps one timeline track's clips in an untyped list and answers time-based queries over them:
 * duration, the selected clip at a time, the clips to render at a time, and the audio parents of
 * text clips. Clips come in through addClip during editing, or through saveOrLoadXml when a
 * project is read. Loading builds each clip from its XML entry, gives it an EffectView when the
 * timeline control exists, shifts the layers of earlier clips, and posts the clip to the timeline
 * handler. clearClips and releaseClipResources both call clearPending on each clip; only
 * clearClips empties the list.
 */
package com.cysaza.bianjixingpad.player;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.widget.AbsoluteLayout;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.AniImageClip;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.effect.clip.EmptyImageClip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.effect.clip.FileMovieClip;
import com.cysaza.bianjixingpad.effect.clip.FilePhotoClip;
import com.cysaza.bianjixingpad.effect.clip.FilterImageClip;
import com.cysaza.bianjixingpad.effect.clip.FrameImageClip;
import com.cysaza.bianjixingpad.effect.clip.TextActionClip;
import com.cysaza.bianjixingpad.effect.clip.TextBalloonClip;
import com.cysaza.bianjixingpad.effect.clip.TextBaseClip;
import com.cysaza.bianjixingpad.effect.clip.TextClip;
import com.cysaza.bianjixingpad.effect.clip.TextEffect;
import com.cysaza.bianjixingpad.effect.clip.TitleClipEffect;
import com.cysaza.bianjixingpad.effect.clip.TitleEndingClip;
import com.cysaza.bianjixingpad.effect.clip.TitleOpeningClip;
import com.cysaza.bianjixingpad.effect.clip.TransitionEffect;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;
import com.cysaza.bianjixingpad.ui.views.EffectView;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Clip order in the list matters: addClip keeps it sorted by start time, while loading appends in
 * file order.
 */
public class Track {

	/**
	 * Raw list whose elements are always cast to Clip; the index a clip holds here is what addClip
	 * and removeClip return.
	 */
	public ArrayList clips;		// array of Clip;
	/**
	 * Written as the track_type attribute on save; the load branch never assigns it.
	 */
	public String trackType;
	public Track() {
		clips = new ArrayList();
	}
	
	/**
	 * Scans for the first clip whose start is at or after the new clip's start and inserts there,
	 * so ties go in front. With starts 0, 5, 10, a new clip at 5 lands at index 1, ahead of the
	 * existing 5, and 1 is returned. A clip that already has a view also gets its timeline
	 * position and size from CTimelineCtrl.
	 */
	public int addClip(Clip newClip) {
		// sort by start time
		int pos = 0;
		for (pos = 0; pos < clips.size(); pos++) {
			Clip clip = (Clip)clips.get(pos);
			if (newClip.startTime <= clip.startTime) {
				break;
			}
		}
		
		clips.add(pos, newClip);
		if (newClip.view != null) {
			Rect rect = CTimelineCtrl.instance.getClipRect(newClip, newClip.view.getMode() / 2);
			newClip.view.setLayoutParams(new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left, rect.top));
		}	
		return pos;
	}
	
	/**
	 * Returns the latest end time of any clip, or 0 for an empty track. Type-61 clips flagged as
	 * background are skipped, so a long background track does not lengthen the result.
	 */
	public long getDuration() {
		long maxEndTime = 0;
		for(int j=0;j<clips.size();j++){
			Clip clip = (Clip)clips.get(j);
			// background music does not extend the duration
			if(clip.clipType == 61L){
				FileBgmClip bgmclip = ((FileBgmClip) clip);
				if(bgmclip.isBackground()){
					continue;
				}
			}
			if(clip.getEndTime()> maxEndTime)
				maxEndTime = clip.getEndTime();
		}
		
		return maxEndTime;
	}
	
	/**
	 * Returns the first clip, in list order, that is active at the time and whose view is in the
	 * selected state; null if none matches.
	 */
	public Clip findClipAt(int time) {
		for (int i = 0; i < clips.size(); i++) {
			Clip clip = (Clip)clips.get(i);
			if (clip.isActiveAt(time) ) {
				if(clip.view.getState()==EffectView.STATE_SELECTED){
				return clip;
					}
				}
			}
		return null;
	}
	
	/**
	 * Appends, in list order, every clip active at the time to the caller's list without clearing
	 * it first. Background type-61 clips captioned "None" are never added. Before four types are
	 * added, their layout is rebuilt whenever its size differs from the current design size.
	 */
	public void collectClipsAt(int time, ArrayList list) {
		Clip clip=null;
		for (int i = 0; i < clips.size(); i++) {
			clip = (Clip)clips.get(i);
			// background music set to "None" is never collected
			if(clip.clipType == 61L){
				FileBgmClip bgmclip = ((FileBgmClip) clip);
				if(bgmclip.isBackground()){
					if(bgmclip.caption[0].equals("None")){
						continue;
					}
				}
			}
			if (clip.isActiveAt(time) ) {
				if(clip.clipType == 51L)
				{
					// Each of these checks rebuilds the layout only on a size mismatch, so clips
					// already matching the design width and height are added as they are.
					if(((TextBaseClip)clip).layout.width!=EditorUtil.designWidth||((TextBaseClip)clip).layout.height!=EditorUtil.designHeight)
						((TextBaseClip)clip).updateTextLayout();
				}
				
				if(clip.clipType == 52L)
				{
					if(((TitleClipEffect)clip).layout.width!=EditorUtil.designWidth||((TitleClipEffect)clip).layout.height!=EditorUtil.designHeight)
						((TitleClipEffect)clip).applyLayout();
				}
				
				if(clip.clipType == 21L)
				{
					if(((TitleOpeningClip)clip).layout.width!=EditorUtil.designWidth||((TitleOpeningClip)clip).layout.height!=EditorUtil.designHeight)
						((TitleOpeningClip)clip).updateLayout();
				}
				if(clip.clipType == 22L)
				{
					if(((TitleEndingClip)clip).layout.width!=EditorUtil.designWidth||((TitleEndingClip)clip).layout.height!=EditorUtil.designHeight)
					{
						((TitleEndingClip)clip).refreshLayout();
					}
				}
				list.add(clip);
			}
		}
	};
	
	/**
	 * Appends every clip to the caller's list, in order, without clearing it.
	 */
	public void fillClips(ArrayList list) {
		for (int i = 0; i < clips.size(); i++) {
			Clip clip = (Clip)clips.get(i);
			list.add(clip);
		}
	}
	
	/**
	 * The one method both writes and reads, chosen by the save flag; the unused side (parser or
	 * serializer) is only passed through to each clip's transferXml.
	 */
	public void saveOrLoadXml(XmlSerializer serializer, XmlPullParser parser, boolean save) throws IOException{
		if (save) {
			serializer.startTag(null, "track");
				//save track type
				  serializer.attribute(null, "track_type", trackType);
				  for (int i = 0; i < clips.size(); i++) {
					  serializer.startTag(null, "clip_entry");
					  //get clip type
					  Clip clip = (Clip)clips.get(i);
					  // Types outside this switch are saved with an empty clip_type, which the
					  // load branch matches to no class and so skips.
					  String clip_type = "";
					  switch((int)clip.clipType){
					  case 61:{
						  clip_type = "bgmclip";
					  }break;					  
					  case 41:{
						  clip_type = "imagebaseclip";
					  }break;
					  case 43:{
						  clip_type = "imageaniclip";
					  }break;
					  case 42:{
						  clip_type = "imageframeclip";
					  }break;
					  case 45:{
						  clip_type = "imagefilterclip";
					  }break;
					  case 11:{
						  clip_type = "movieclip";
					  }break;					  
					  case 12:{
						  clip_type = "photoclip";
					  }break;					  
					  case 55:{
						  clip_type = "textactionclip";
					  }break;					  
					  case 54:{
						  clip_type = "textballoonclip";
					  }break;					  
					  case 51:{
						  clip_type = "textbaseclip";
					  }break;					  
					  case 53:{
						  clip_type = "textnewsclip";
					  }break;					  
					  case 52:{
						  clip_type = "texttitleclip";
					  }break;					  
					  case 22:{
						  clip_type = "titleendingclip";
					  }break;					  
					  case 21:{
						  clip_type = "titleopeningclip";
					  }break;					  
					  case 31:{
						  clip_type = "transclip";
					  }break;
					  }
					  // The type attribute must be written before transferXml, because attributes
					  // have to come before any child content of clip_entry.
					  serializer.attribute(null, "clip_type", clip_type);
					  
					  //transfer clip 
					  clip.transferXml(serializer, parser, save);
					  serializer.endTag(null, "clip_entry");
				  }
			serializer.endTag(null, "track");
		}
		else{
			// Walks sibling elements until an END_TAG is reached, skips every element that is not
			// track, and returns after the first track is read.
			try {
				while(parser.next() != XmlPullParser.END_TAG){
					if(parser.getEventType() != XmlPullParser.START_TAG){
						continue;
					}
					String name = parser.getName();
					// Inside the track, each clip_entry is turned into a clip; any other child
					// element is skipped whole.
					if(name.equals("track")){
						parser.require(XmlPullParser.START_TAG, null, "track");
						while(parser.next() != XmlPullParser.END_TAG){
							if(parser.getEventType() == XmlPullParser.START_TAG){							
						        if(parser.getName().equals("clip_entry"))
						        {
						        	  // Starts by looking for the entry tag
						        	parser.require(XmlPullParser.START_TAG, null, "clip_entry");
						        	// An entry with no clip_type attribute creates nothing; the
						        	// trailing loop below still consumes its children.
						        	String clip_type = parser.getAttributeValue(null,"clip_type");
						        	if(clip_type!=null)
						        	{
						        		 Clip clip = null;
									        // clipMode is passed to EffectView.setMode; the movie,
									        // photo, opening and ending types keep 0, which is the
									        // mode that selects thumbnail handling below.
									        int clipMode = 0;
						        		if(clip_type.equalsIgnoreCase("bgmclip")){
						        			clip = new FileBgmClip();
						        			clipMode = 4;
						        		}						        			
						        		else if(clip_type.equalsIgnoreCase("movieclip")){ 
						        			clip = new FileMovieClip();
						        			}
			        					else if(clip_type.equalsIgnoreCase("photoclip")){ 
											clip = new FilePhotoClip();
			        					}
			        					else if(clip_type.equalsIgnoreCase("transclip")){
											clip = new TransitionEffect();
											clipMode = 1;
			        					}
			        					else if(clip_type.equalsIgnoreCase("imageaniclip")){ 
											clip = new AniImageClip();
											clipMode = 2;
			        					}					
			        					else if(clip_type.equalsIgnoreCase("imagebaseclip")){
			        						clip = new EmptyImageClip();
			        						clipMode = 2;
			        					}		
			        					else if(clip_type.equalsIgnoreCase("imageframeclip")){					        						
			        						clip = new FrameImageClip();
			        						clipMode = 2;
			        					}
			        					else if(clip_type.equalsIgnoreCase("imagefilterclip")){
			        						clip = new FilterImageClip();
			        						clipMode = 2;
			        					}
			        					else if(clip_type.equalsIgnoreCase("textactionclip")){
			        						clip = new TextActionClip();
			        						clipMode = 3;
			        					}
			        					else if(clip_type.equalsIgnoreCase("textballoonclip")){
			        						clip = new TextBalloonClip();
			        						clipMode = 3;
			        					}					
			        					else if(clip_type.equalsIgnoreCase("textbaseclip")){
			        						clip = new TextBaseClip();
			        						clipMode = 3;
			        					}					
			        					else if(clip_type.equalsIgnoreCase("textnewsclip")){
			        						clip = new TextEffect();
			        						clipMode = 3;
			        					}
			        					else if(clip_type.equalsIgnoreCase("texttitleclip")){
			        						clip = new TitleClipEffect();
			        						clipMode = 3;
			        					}
			        					else if(clip_type.equalsIgnoreCase("titleendingclip")){
			        						clip = new TitleEndingClip();
			        					}
			        					else if(clip_type.equalsIgnoreCase("titleopeningclip")){
			        						clip = new TitleOpeningClip();
			        					}
			        					
			        					
			        					// Any clip_type not listed above leaves clip null, and that
			        					// entry is skipped.
			        					if(clip==null)
			        					{
			        						// Every skip exit consumes the rest of the entry up to
			        						// its END_TAG, so the parser stays lined up on the
			        						// next sibling before continue.
			        						while(parser.next() != XmlPullParser.END_TAG){
			        							if(parser.getEventType() == XmlPullParser.START_TAG){
			        								EditorUtil.skipElement(parser);
			        							}
			        						}
			        						parser.require(XmlPullParser.END_TAG, null, "clip_entry");
			        						continue;
			        					}
			        					// transferXml reads the clip's own fields from the entry;
			        					// whatever it leaves unread is skipped by the loop after
			        					// this block.
			        					clip.transferXml(serializer, parser, save);
			        					clip.showThumbnail=false;
                                        clip.loadThumbnail();
			        					//if the file does not exist, just skip it.
						        		if(clip.clipType==11L||(clip.clipType==12L))
						        		{
						        			// A type 11 or 12 clip whose source file is missing is
						        			// reported with a toast and dropped, never reaching
						        			// the list.
						        			if(!((EffectClip)clip).fileExists)
						        			{
						        				QditorActivity.showNoExistToast(clip.sourcePath);
						        				 while(parser.next() != XmlPullParser.END_TAG){								        		  							        		
										        	if(parser.getEventType() == XmlPullParser.START_TAG){
										        			EditorUtil.skipElement(parser);								        			
										        	}
										          }
						        				parser.require(XmlPullParser.END_TAG, null, "clip_entry");
						        				continue;
						        				}
						        			}
						        			else if(clip.clipType==61L)
								        	{
								        		if(!((FileBgmClip)clip).fileExists)
								        		{
								        			// A missing file drops a type-61 clip unless it is a
								        			// background clip captioned "None", which is kept
								        			// even without a file.
								        			if(!((FileBgmClip) clip).isBackground()||!((FileBgmClip)clip).caption[0].equals("None"))
								        			{
								        				QditorActivity.showNoExistToast(clip.sourcePath);
								        				 while(parser.next() != XmlPullParser.END_TAG){								        		  							        		
												        	if(parser.getEventType() == XmlPullParser.START_TAG){
												        			EditorUtil.skipElement(parser);								        			
												        	}
												          }
								        				parser.require(XmlPullParser.END_TAG, null, "clip_entry");
								        				continue;
								        			}
								        		}
								        	}
						        		
						        		// Views, layering and the handler message need the
						        		// timeline control; without it the clip is only appended
						        		// to the list.
						        		if(CTimelineCtrl.instance!=null){
						        		clip.view = new EffectView(QditorMainActivity.instance);
						        		clip.view.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(MediaConfig.iconSizeLarge), (int)(MediaConfig.iconSizeLarge), 0, 0));

						        		clip.view.setMode(clipMode);
						        		clip.view.setEffect(clip);
						        		
						        		// In mode 0, movie and photo clips need a thumbnail
						        		// bitmap, and an entry whose bitmap comes back null is
						        		// dropped; other clips just show their first caption as a
						        		// label.
						        		if(clipMode==0)
						        		{
						        			if(clip.clipType==11L)
						        			{
						        				// A null bitmap drops the entry even though its view
						        				// has already been created.
						        				Bitmap bitmap=((FileMovieClip)clip).createThumbnailBitmap();
						        				if(bitmap!=null)
						        				   clip.view.setThumbnail(bitmap);
						        				else
						        				{
						        					while(parser.next() != XmlPullParser.END_TAG){								        		  							        		
											        	if(parser.getEventType() == XmlPullParser.START_TAG){
											        			EditorUtil.skipElement(parser);								        			
											        	}
											          }
						        					parser.require(XmlPullParser.END_TAG, null, "clip_entry");
						        					continue;
						        				}
						        			}
						        			else if(clip.clipType==12L)
						        			{
						        				// Photo thumbnails come from decoding the source
						        				// file itself.
						        				Bitmap bitmap=BitmapUtils.loadBitmap(clip.sourcePath);
						        				if(bitmap!=null)
						        				   clip.view.setThumbnail(bitmap);
						        				else
						        				{
						        					while(parser.next() != XmlPullParser.END_TAG){								        		  							        		
											        	if(parser.getEventType() == XmlPullParser.START_TAG){
											        			EditorUtil.skipElement(parser);								        			
											        	}
											          }
						        					parser.require(XmlPullParser.END_TAG, null, "clip_entry");
						        					continue;
						        				}
						        			}
						        			else{
						        				clip.view.setLabel(clip.caption[0]);		
						        			}
						        		}
						        		else
						        			clip.view.setLabel(clip.caption[0]);
						        		
						        		// the new clip goes on top: push the other clips one layer down
						        		if(clip.clipType==61L)
						        		{
						        			// Every clip already in this track moves down one
						        			// layer so the new clip can take layer 0. Clips at
						        			// layers 0, 1, 2 become 1, 2, 3.
						        			for(int k=0;k<clips.size();k++)
						        			{
						        				Clip c = (Clip)clips.get(k);
						        				c.layer=c.layer + 1;				        				
						        			}
						        		}
						        		else if(clip.clipType>40L&&clip.clipType<60L)
						        		{
						        			// Types 41 to 59 shift the layers of the clips in
						        			// timeline tracks 2 and 3, not this track's own list.
						        			Track t = CTimelineCtrl.instance.tracks[2];
						        			for(int j=0;j<t.clips.size();j++)
						        			{
						        				Clip c = (Clip)t.clips.get(j);
						        				c.layer=c.layer + 1;
						        				MediaConfig.logEvent("ReadProject",c.layer+"");
						        			}
						        			t=CTimelineCtrl.instance.tracks[3];
						        			for(int j=0;j<t.clips.size();j++)
						        			{
						        				Clip c = (Clip)t.clips.get(j);
						        				c.layer=c.layer + 1;
						        			}   
						        			
						        		}
						        		// The newest loaded clip always ends up at layer 0.
						        		clip.layer = 0;
										
						        		// Counts clips that received a view during parsing; only
						        		// clips that reach this point are counted.
						        		TimelineManager.parseIndexA = TimelineManager.parseIndexA + 1;
						        		
						        		
						        		// Hands the clip to the timeline control's handler as a
						        		// message with what set to 2, after its view, mode, label
						        		// and layer are set.
						        		Message msg ;
						        		msg=CTimelineCtrl.instance.handler.obtainMessage();
						        		msg.what=2;
						        		msg.obj=clip;
						        		CTimelineCtrl.instance.handler.sendMessage(msg);
						        		}
			        					// trackIndex records the position the clip is about to
			        					// take, because loaded clips are appended rather than
			        					// sorted by start time.
			        					clip.trackIndex = clips.size();
			        					clips.add(clip);
						        	}
			        				// Consumes any children transferXml left unread, then requires
			        				// the clip_entry END_TAG.
			        				while(parser.next() != XmlPullParser.END_TAG){								        		  							        		
								       	if(parser.getEventType() == XmlPullParser.START_TAG){
								       			EditorUtil.skipElement(parser);								        			
								       	}
								    }
			        				parser.require(XmlPullParser.END_TAG, null, "clip_entry");
						        }
						        else{
						        	 // Unknown children of the track are skipped with their whole
						        	 // subtree.
						        	 EditorUtil.skipElement(parser);
						        }
					}
					}
					// Requires the track END_TAG before returning, so a mismatched closing tag
					// throws and ends up in the catch below.
					parser.require(XmlPullParser.END_TAG, null, "track");
					return;
				}
				// A sibling that is not a track is skipped whole before looking for the next one.
				EditorUtil.skipElement(parser);
				}
		
			} 
			catch (Exception e) 
			{				
				// a malformed project leaves the track partly loaded
			}
		}
	}
	
	
	/**
	 * Every clip gets clearPending; with bRelease each one is also passed to
	 * EditorUtil.releaseClip, and the list is emptied either way.
	 */
	public void clearClips(boolean bRelease) {
		for (int i = 0; i < clips.size(); i++) {
			Clip clip = (Clip)clips.get(i);
			clip.clearPending();
			if (bRelease) {
				EditorUtil.releaseClip(clip);
			}
		}
		clips.clear();
	}
	
	/**
	 * Matches by reference, not equals, and removes only the first occurrence; returns its former
	 * index, or -1 when the clip is not in this track.
	 */
	public int removeClip(Clip clip) {
		for (int i = 0; i < clips.size(); i++) {
			Clip _clip = (Clip)clips.get(i);
			if (_clip == clip) {
				clips.remove(i);
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Calls clearPending on each clip, and also on the parent of any type-11 clip, but leaves the
	 * list intact.
	 */
	public void releaseClipResources() {
		for (int i = 0; i < clips.size(); i++) {
			Clip clip = (Clip)clips.get(i);
			clip.clearPending();

			// A type-11 clip's parent is outside this track's loop, so its pending work is cleared
			// through the child.
			if (clip.clipType == 11L) {
				Clip parent = clip.parent;
				if(parent != null)
					parent.clearPending();
			} 
		}
	}
	/**
	 * Unlike collectClipsAt, this adds the parent of each type 54 or 55 text clip, not the text
	 * clip itself. The parent is added when the text is flagged as audio and the parent is active
	 * at the time.
	 */
	public void collectTextClipsAt(int time, ArrayList list) {
		for (int i = 0; i < clips.size(); i++) {
			Clip clip = (Clip)clips.get(i);
			if(clip.clipType == 54L ||
					clip.clipType == 55L)
			{
				TextClip tClip=(TextClip)clip;
			    // There is no duplicate check, so a parent shared by two matching text clips is
			    // added once for each of them.
			    FileBgmClip mClip=(FileBgmClip)clip.parent;
			    if(mClip!=null)
			    {
			    	if(tClip.isAudio)
			    	{
			    		if(mClip.isActiveAt((long) time))
			    		{
			    			list.add(mClip);
			    		}
			    	}
			    }				
			}
			
		}
	}
}
