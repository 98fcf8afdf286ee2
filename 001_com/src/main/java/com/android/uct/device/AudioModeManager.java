/*
 * Decides once, when the class loads, whether the current device matches a built-in table of
 * devices on which in-call mode counts as invalid, and isInvalidInCallMode returns that cached
 * answer. The static block builds a private instance, fills the table, and matches it against this
 * device's manufacturer, SDK level and model.
 */
package com.android.uct.device;

import android.os.Build;

import java.util.ArrayList;

public class AudioModeManager {
	
	static class PhoneInfo{
		String manufacture;
		/**
		 * A value of -1 accepts any SDK level.
		 */
		int version;
		String model;
		
		PhoneInfo(String manufacture,int version,String model){
			this.manufacture = manufacture;
			this.version = version;
			this.model = model;
		}
	};
	
	private static boolean mIsInvalidInCallMode = false;
	private ArrayList<PhoneInfo> mInvalidInCallModeInfos = new ArrayList<PhoneInfo>();
	private ArrayList<PhoneInfo> mOnlySupportInCommunicationModeInfo= new ArrayList<PhoneInfo>();
	private PhoneInfo mPhoneInfo = new PhoneInfo(Build.MANUFACTURER,Build.VERSION.SDK_INT,Build.MODEL);
	
	static{
		AudioModeManager management = new AudioModeManager();
		management.addFailInCallModeInfo();
		mIsInvalidInCallMode =  management.invalidInCallMode();
	}
	
	private AudioModeManager(){	}
	
	private void addFailInCallModeInfo(){
		mInvalidInCallModeInfos.add(new PhoneInfo("motorola",-1,null));
		mInvalidInCallModeInfos.add(new PhoneInfo(null,-1,"GT-S6352"));
		mInvalidInCallModeInfos.add(new PhoneInfo("xiaomi",15,"MI-ONE C1"));
		mInvalidInCallModeInfos.add(new PhoneInfo("S.LSI Division, Samsung Electronics Co., Ltd.",-1,"6300A"));
		mInvalidInCallModeInfos.add(new PhoneInfo("S.LSI Division, Samsung Electronics Co., Ltd.",-1,"TC4_DVT"));
	}
	
	@SuppressWarnings("unused")
	private boolean supportInCommunicationMode(){
		return match(mOnlySupportInCommunicationModeInfo, mPhoneInfo);
	}
	
	private boolean invalidInCallMode(){
		return match(mInvalidInCallModeInfos, mPhoneInfo);
	}
	
	/**
	 * Entries are checked in order. A model match decides at once: true if the entry's version is
	 * -1 or equals the device's, otherwise false, so a same-model device on another SDK level ends
	 * the search. An entry whose model is absent or differs still matches on its manufacturer
	 * alone.
	 */
	private boolean match(ArrayList<PhoneInfo> phoneInfos,PhoneInfo phoneInfo){
		PhoneInfo info = null;
		for(int i=0;i!=phoneInfos.size();i++){
			info = phoneInfos.get(i);
			
			if(info.model!=null && info.model.equalsIgnoreCase(phoneInfo.model)){
				if(info.version!=-1){
					if(info.version == phoneInfo.version)
						return true;
					else
						return false;
				}
				else
					return true;
			}
			else if(info.manufacture!=null && info.manufacture.equalsIgnoreCase(phoneInfo.manufacture)){
				return true;
			}
		}
		return false;
	}
	
	public static boolean isInvalidInCallMode(){
		return mIsInvalidInCallMode;
	}
}
