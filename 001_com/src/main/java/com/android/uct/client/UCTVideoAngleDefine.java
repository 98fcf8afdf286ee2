/*
 * Chooses per-device video rotation angles once, when the class loads. The static block fills a
 * table of device entries and picks the best entry matching Build.MANUFACTURER, Build.MODEL and
 * Build.DISPLAY. It then copies that entry's four angles into static fields and empties the table.
 * With no match all four stay -1; the setters override the values at run time and the getters
 * return whatever is current.
 */
package com.android.uct.client;

import android.os.Build;

import java.util.ArrayList;

public class UCTVideoAngleDefine {
	/**
	 * Kept in descending weight order by addInfo, so the first match findInfo finds is the most
	 * specific entry.
	 */
	private static ArrayList<VideoAngleDefineInfo> dataList = new ArrayList<VideoAngleDefineInfo>();
	/**
	 * 视频字体编码角度
	 */
	private static int fontEncodeAngle = -1;
	/**
	 * 视频字体旋转角度
	 */
	private static int fontAngle = -1;	
	/**
	 * 视频旋转角度
	 */
	private static int angle = -1;
	/**
	 * 视频编码旋转角度
	 */
	private static int encodeAngle = -1;
	
	static{
		//初始化表
		initData();
		VideoAngleDefineInfo info = findInfo();
		if(info != null){
			fontAngle = info.fontAngle;
			fontEncodeAngle = info.fontEncodeAngle;
			angle = info.angle;
			encodeAngle = info.encodeAngle;
		}
		// The table serves only this one lookup.
		dataList.clear();
	}
	/**
	 * 获取视频字体角度
	 * @return
	 */
	public static int getFontAngle(){
		return fontAngle;
	}
	
	/**
	 * 获取字体编码角度
	 * @return
	 */
	public static int getFontEncodeAngle(){
		return fontEncodeAngle;
	}
	
	/**
	 * 获取视频图像旋转角度
	 * @return
	 */
	public static int getAngle(){
		return angle;
	}
	
	/**
	 * 获取视频编码旋转角度
	 * @return
	 */
	public static int getEncodeAngle(){
		return encodeAngle;
	}
	
	/**
	 * 设置字体编码角度
	 * 0-360,0：表示不旋转
	 * @param angle
	 */
	public static void setFontEncodeAngle(int angle){
		fontEncodeAngle = angle;
	}
	
	/**
	 * 设置视频字体角度
	 * 0-360,0：表示不旋转
	 * @param angle
	 */
	public static void setFontAngle(int angle){
		fontAngle = angle;
	}
	
	/**
	 * 设置视频图像角度
	 * 0-360,0：表示不旋转
	 * @param angle
	 */
	public static void setAngle(int angle){
		UCTVideoAngleDefine.angle = angle;
	}
	
	/**
	 * 设置视频编码角度
	 * 0-360,0：表示不旋转
	 * @param angle
	 */
	public static void setEncodeAngle(int angle){
		UCTVideoAngleDefine.encodeAngle = angle;
	}
	
	
	private static void initData(){
			// 表驱动：按机型配置角度
			addInfo(null, "ZEUS", null, -1, -1, -1,180);
			// The five-argument form derives encodeAngle and fontEncodeAngle from angle and
			// fontAngle, e.g. fontAngle 0 gives fontEncodeAngle 0.
			addInfo(null, "PTM208", null, -1, 0 );
			addInfo(null, "PTM208-P", null, -1, 0 );
			addInfo(null, "UG801", null, -1, -1, -1,90);
			addInfo(null, "HUAWEI G700-U00", null, -1, -1, -1, 0);
			addInfo(null, "Coolpad 7296", null, -1, -1, -1, 0);
			addInfo(null, "BK919W", null, -1, -1, -1, 0);
			addInfo(null, "JZX-W19", null, -1,-1,  0, -1);
			// Manufacturer plus model weighs 110, ahead of the model-only entries at 10.
			addInfo("Leadsky", "A18", null, -1, -1, -1, 0);
			addInfo(null, "GT-I9300", null, -1, -1, -1, 0);
		
	}
	private static void addInfo(String MANUFACTURER, String MODEL, String VERSION, int angle, int fontAngle){
		addInfo(MANUFACTURER, MODEL, VERSION, angle, -1, fontAngle, -1);
	}
	private static void addInfo(String MANUFACTURER, String MODEL, String VERSION, int angle, int encodeAngle, int fontAngle, int fontEncodeAngle ){
		VideoAngleDefineInfo info = new VideoAngleDefineInfo();
		info.MANUFACTURER = MANUFACTURER;
		// Weights of 100, 10 and 1 make a manufacturer alone (100) outrank model plus version
		// (11), and a model outrank a version.
		if(MANUFACTURER != null){
			info.weight += 100;
		}
		info.MODEL = MODEL;
		if(MODEL != null){
			info.weight += 10;
		}
		info.VERSION = VERSION;
		if(VERSION != null){
			info.weight += 1;
		}
		info.fontAngle = fontAngle;
		// When no value is given, the encoding angle is the inverse rotation, e.g. fontAngle 90
		// gives (360-90)%360 = 270.
		if(fontEncodeAngle == -1){
			info.fontEncodeAngle = (360-fontAngle)%360;
		}else{
			info.fontEncodeAngle = fontEncodeAngle;
		}
		info.angle = angle;
		// When no value is given, encoding uses the same angle as display.
		if(encodeAngle == -1){
			info.encodeAngle = angle;
		}else{
			info.encodeAngle = encodeAngle;
		}
		int i = 0;
		// Inserts before the first entry of strictly lower weight, so entries of equal weight keep
		// the order they were added in.
		for(i=0;i<dataList.size();i++){
			if(dataList.get(i).weight < info.weight){
				dataList.add(i,info);
				return;
			}
		}
		dataList.add(info);
	}
	
	private static class VideoAngleDefineInfo{
		public String MANUFACTURER;         // PHONE MANUFACTURER  厂商名称，不能为中文
		public String MODEL;                // SETTINGS MODEL INFO 型号，不能为中文
		public String VERSION;           	// SETTINGS VERSION INFO 版本号，不能为中文 
		private int fontAngle;             // 视频字体旋转角度
		private int fontEncodeAngle;       // 视频字体编码角度
		private int angle          = -1;  // 视频旋转角度
		private int encodeAngle    = -1;  // 视频编码角度
		private int weight = 0;			  //匹配权重，权重越高，优先级越高
		
		/**
		 * A null field matches anything, and non-null fields compare case-insensitively; the
		 * product argument receives the manufacturer name.
		 */
		private boolean isMatch(String model,String product,String version){
			if(MANUFACTURER != null && MANUFACTURER.equalsIgnoreCase(product) == false) {
				return false;
			}
			
			if(MODEL != null && MODEL.equalsIgnoreCase(model) == false) 
			{
				return false;
			}
			
			if(VERSION != null && VERSION.equalsIgnoreCase(version) == false) 
			{
				return false;
			}
			
			return true;
		}
	}
	/**
     * 在当前的配置中匹配惟一的配置
     * @return
     */
    private static VideoAngleDefineInfo findInfo() {
        
    	String model = Build.MODEL;
    	String product = Build.MANUFACTURER;
    	// Build.DISPLAY is the value that an entry's VERSION is compared against.
    	String version = Build.DISPLAY;
    	for(int i=0;i<dataList.size();i++){
    		VideoAngleDefineInfo info = dataList.get(i);
    		if(info.isMatch(model, product, version)){
    			return info;
    		}
    	}
    	return null;
    }
    
}
