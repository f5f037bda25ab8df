/*
 * Keeps one process-wide list of activities so they can be tracked and closed together.
 * getInstance() returns null until create() has run, and push, remove and finishAll all share that
 * single list.
 */
package com.cysaza.bianjixingpad.ui;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityStack {
	private ArrayList activities;  
    private static ActivityStack instance = null;  

    private ActivityStack() {  
        activities = new ArrayList();  
    }  
      
    /**
     * Each call replaces the earlier instance, and its list is dropped with it.
     */
    public static void create(){  
        instance = new ActivityStack();  
    }  
      
    public static ActivityStack getInstance(){  
        return instance;  
    } 
      
	public void push(Activity activity) {  
		// The check compares by identity, so pushing the same activity twice leaves one entry.
		if(!contains(activity)){
			 activities.add(activity);
		}  
	}  
	public void remove(Activity activity) {  
		activities.remove(activity);
	}  
	public void finishAll(){  
        // Finishes the newest activity first; the entries stay in the list.
        for(int i=activities.size()-1;i>=0;i--){
            ((Activity)activities.get(i)).finish();  
        }  
    }  
	public boolean contains(Activity a){
		for(int i = activities.size()-1;i>=0;i--){
			if(a==activities.get(i)) return true;
		}
		return false;
	}
	public int size(){
		return activities.size();
	}
}
