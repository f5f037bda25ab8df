/*
 * Forwards GLSurfaceView render callbacks to native code: surface creation initializes the native
 * renderer, size changes resize it, and each frame is drawn by it. After initialization, the
 * player's host activity is told the surface exists, with the activity type chosen by
 * QditorActivity.defaultSetting. These callbacks run on GLSurfaceView's render thread, so the host
 * methods called here run off the UI thread.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.opengl.GLSurfaceView;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.ui.activities.PlayerActivity;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class QditorRenderer implements GLSurfaceView.Renderer { 
	
	public native void NativeRenderInit(long window, long display);
	public native void NativeRenderFrame();
	public native void NativeRenderResize(int width, int height);
		
	@Override 
    public void onDrawFrame(GL10 gl) {
		
    	NativeRenderFrame();         
    } 
	
	@Override 
    public void onSurfaceChanged(GL10 gl, int width, int height) {

	    NativeRenderResize(width, height);
    } 
	
	@Override 
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    	NativeRenderInit(-1, -1);
    	    	
    	// Notification is skipped while the player has no host.
    	if(QditorApplication.player.host != null) {
            
            // defaultSetting decides which activity type player.host is cast to. A mismatch
            // throws ClassCastException. Values other than 0 and 1 notify nothing.
            switch(QditorActivity.defaultSetting){
                
                // 主界面
                case 0:{
                    
                    // The main screen is first told the surface exists and then asked to refresh
                    // its preview, in that order.
                    QditorMainActivity qditorMainActivity = (QditorMainActivity)QditorApplication.player.host;
                    
                    if(qditorMainActivity != null) {
                    
                        qditorMainActivity.onRenderSurfaceCreated();
                        qditorMainActivity.refreshPreview();
                    }
                }
                break;
            
                // 播放界面
                case 1:{
                    
                    // The player screen only refreshes its sound here.
                    PlayerActivity playerActivity = (PlayerActivity)QditorApplication.player.host;
                    
                    if(playerActivity != null){
                    
                        playerActivity.refreshSound();
                    }
                }
                break;
            }
        }
    } 
}
