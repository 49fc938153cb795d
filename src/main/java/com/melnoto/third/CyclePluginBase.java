/*
 * Base for plugins driven by ActivityCycle: each hook is a no-op to override, and the two tags,
 * which default to TYPE_NONE, decide which sign-in and billing requests a plugin receives.
 */
package com.melnoto.third;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class CyclePluginBase {
	protected int loginTag = ActivityCycle.TYPE_NONE;
	protected int billingTag = ActivityCycle.TYPE_NONE;
	public int getLoginTag() {
		return loginTag;
	}
	public int getBillingTag() {
		return billingTag;
	}
	protected Cocos2dxActivity activity;

	/**
	 * Subclasses that override onCreate should call this so the activity field stays set.
	 */
	public void onCreate(Cocos2dxActivity activity){
		this.activity = activity;
	}
	public void onStart(){
	}
	public void onDestroy(){
		
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}
	public void signIn(){
		
	}
	public void signOut(){
		
	}
	public void onBilling(String innergoodsID, String userData){
		
	}
	
	
	
}
