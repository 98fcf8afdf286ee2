/*
 * Holds a client's settings for voice codecs, video capture and upload, GPS reporting, logging and
 * recording as public mutable fields with defaults, and lets them cross process boundaries as an
 * Android Parcelable. writeToParcel and readFromParcel walk the fields in one fixed order with no
 * names or tags, so the two lists must stay in step. CREATOR builds instances through the Parcel
 * constructor, which calls readFromParcel. getClone copies most fields one by one into a fresh
 * instance. video_front, video_outside, video_open_outside and the FTP account pair take part in
 * neither parceling nor cloning, so they come back at their declared defaults.
 */
package com.android.uct;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public final class UCTConfig implements Parcelable{
	
	public final static String VERSION = "";
	
	public int uct_use_double_thread_for_audio = 0; // 1使用双线程发送音频数据
	public int is_Awp_lib = 0;
	public int device_wake_interval = 0; 
	
	public int uct_iSysRunType = 1; // 0-正式模式，1-调试模式
	
	public int uct_iSysNatTime = 5; // 设置NAT时间间隔 : S 为单位	
	public int uct_iSysPriModel = 0; // 私有协议模式 0-暂不使用，1-使用NATIP发送
	public int uct_iSysNatModel = 0; // 穿透模式 0-暂不使用，1-使用on_wave_data地址发送
	/**
	 * Defaults to VOICE_ENCODE_AMR, which is 97; the constant is a compile-time static final, so
	 * using it here before its declaration is legal.
	 */
	public int uct_ucCodecCode = VOICE_ENCODE_AMR; // 编码格式 0-PCM，3-GSM,8-G711，97-AMR(默认)
	
	public int uct_iPkgTime = 60; // 组包长度: mS 为单位=60ms(默认)
	/**
	 * Defaults to VOICE_ENCODE_GSM, which is 3.
	 */
	public int uct_ucCodecCode_2 = VOICE_ENCODE_GSM; // 编码格式 0-PCM，3-GSM,8-G711，97-AMR(默认)
	public int uct_echo = 1;

	/**
	 * The default is VIDEO_PT_TYPE_MPEG4, which is 0x0101 = 257.
	 */
	public int video_iPt = VIDEO_PT_TYPE_MPEG4; // 视频模式 0-MPEG4转发，1-H264转发; 2-MPEG4点播模式
	/**
	 * 0x31 is 49 in decimal, the same default as video_up_iLinkType.
	 */
	public int video_down_iLinkType = 0x31; // 下行链路类型 0：无连接，0x31域名连接，0x32 IP连接
	public int video_up_iLinkType = 0x31; // 上行链路类型 0：无连接，0x31域名连接，0x32 IP连接
	public int video_codecType = 1; // 编码模式 0-PCM，1-AMR(默认)，2-GSM
	public int video_h264codecType = 2; // H264编码模式 0-AMR，1-PCM，2-GSM(默认)
	public int video_port = 8096; // 网络端口
	
	public int video_org_width = 640; //视频原始宽
	public int video_org_height = 480; //视频原始高
	
	public boolean video_open_front = false; //是否打开前置摄像头
	public boolean video_front = false; //是否正在使用前置摄像头
	/**
	 * Travels in the parcel and in getClone, while video_front does not.
	 */
	public int  video_camera_id = 0; //0后置摄像头，1前置摄像头
	
	public boolean video_open_outside = false; //是否打开外视
	public boolean video_outside = false; // 是否正在使用外视
	
	/**
	 * Parceled after video_up_font_rocate, the reverse of the declaration order; the parcel order,
	 * not the field order, is what reads must follow.
	 */
	public int video_up_rocate = 90; //外视上传像角度
	public int video_up_font_rocate = 270;
	public int video_up_width = 176;
	public int video_up_height = 144;
	public int video_up_iBitRate = 50000;
	public int video_up_FrameRate = 5;
	public boolean video_up_autoFocus = false;
	
	public int video_encode_type = 0; // 视频编码类型--第一个参数，0为软编码; 1为H264硬编码
	public int video_decode_type = 0; // 视频解码类型--第三个密参，0为软编码; 1为H264硬编码
	
	public String city_name = "";	
	public String map_latitude = "";
	public String map_longitude = "";
	
	/**
	 * Parceled with writeParcelable, so null is allowed; getClone shares this same Bitmap object
	 * rather than copying its pixels.
	 */
	public Bitmap video_default_Bitmap = null; 
	
	/**
	 * Sent with writeString, so a null value is written and read back as null.
	 */
	public String log_dir = "/sdcard/";
	/**
	 * Neither FTP field is written to the parcel or copied by getClone.
	 */
	public String mms_ftp_user = "admin"; // 彩信文件的FTP账号
	public String mms_ftp_password = "12345"; // 彩信文件的FTP密码
	public int GpsSwitch = 1; // 1-开，0-关
	public int GpsSignal = 1;	// 1-GPS，2-GPS、北块，3-GPS、北块，4-GPS、北块
	public int GpsTime = 5;	// 上传GPS的时间间隔
	/**
	 * 127<<24 is 0x7F000000, and adding 1 gives 0x7F000001 = 2130706433, with the first octet in
	 * the top byte.
	 */
	public int GpsIp = (127<<24)+1; // 127.0.0.1
	public int GpsPort = 8085;
	public int VE_mic_BufSize = 0;
	public int VE_speak_BufSize = 0;
	
	public int Enable_Uct_Log = 0;
			
	public int isSurportVideoCall = 1;
	public int isSurportSubscribeGrpInfo = 0;

	public int isDisplaySubGroup = 0;
	
	public int isSurportGps = 1;
	
	public int isRecordFlag = 0;
	public int recordTimeLen = 0;
	public int recordSaveType = 1;
	
    /**
     * 0x0101 = 257, 0x0102 = 258 and 0xffff = 65535.
     */
    public static final int VIDEO_PT_TYPE_MPEG4 = 0x0101;
    public static final int VIDEO_PT_TYPE_H264 = 0x0102;
    public static final int VIDEO_PT_TYPE_UNKOWN = 0xffff;

	/**
	 * AMR (97) and GSM (3) serve as the defaults of uct_ucCodecCode and uct_ucCodecCode_2.
	 */
	public static final int VOICE_ENCODE_AMR = 97;
	public static final int VOICE_ENCODE_GSM = 3;
	public static final int VOICE_ENCODE_G711 = 8;

	/**
	 * Leaves every field at its declared default.
	 */
	public UCTConfig() {

	}

	/**
	 * Used by CREATOR; field initializers run first, so any field that readFromParcel does not
	 * read keeps its default.
	 */
	public UCTConfig(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A Parcel holds bare values with no names, so this must read exactly what writeToParcel
	 * writes, in the same order and type. Adding, removing or moving one read without the matching
	 * write shifts every later value; for example, swapping the GpsIp and GpsPort reads would put
	 * 8085 into GpsIp.
	 */
	public void readFromParcel(Parcel in) {
		isSurportSubscribeGrpInfo = in.readInt();
		isDisplaySubGroup = in.readInt();
		isSurportVideoCall = in.readInt();
		device_wake_interval = in.readInt();		
		video_encode_type = in.readInt();
		video_decode_type = in.readInt();		
		Enable_Uct_Log = in.readInt();
		VE_mic_BufSize = in.readInt();
		VE_speak_BufSize = in.readInt();
		GpsSwitch = in.readInt();
		GpsSignal = in.readInt();
		GpsTime = in.readInt();
		GpsIp = in.readInt();
		GpsPort = in.readInt();
		is_Awp_lib = in.readInt();
		video_iPt = in.readInt(); // 视频模式 0-MPEG4转发，1-H264转发; 2-MPEG4点播模式
		video_down_iLinkType = in.readInt(); // 下行链路类型 0：无连接，0x31域名连接，0x32 IP连接
		video_up_iLinkType = in.readInt();
		video_codecType = in.readInt(); // 编码模式 0-PCM，1-AMR(默认)，2-GSM
		video_h264codecType = in.readInt(); // H264编码模式 0-AMR，1-PCM，2-GSM(默认)
		// Second read of video_codecType, taking the second copy written after
		// video_h264codecType; removing this read or its write alone would shift every later field
		// by one int.
		video_codecType = in.readInt(); // 编码模式 0-PCM，1-AMR(默认)，2-GSM
		video_port = in.readInt(); // 网络端口
		video_up_width = in.readInt();
		video_up_height = in.readInt();
		video_up_iBitRate = in.readInt();
		video_up_FrameRate = in.readInt();
		uct_use_double_thread_for_audio = in.readInt();
		uct_iSysRunType = in.readInt();
		uct_iSysNatTime = in.readInt(); // 设置NAT时间间隔
		uct_iSysPriModel = in.readInt(); // 私有协议模式 0-暂不使用，1-使用NATIP发送
		uct_iSysNatModel = in.readInt(); // 穿透模式 0-暂不使用，1-使用on_wave_data地址发送
		uct_ucCodecCode = in.readInt();
		uct_iPkgTime = in.readInt();// 组包长度 60ms
		uct_ucCodecCode_2 = in.readInt();
		uct_echo = in.readInt();
		video_up_font_rocate = in.readInt();
		video_up_rocate = in.readInt(); //外视上传像角度
		video_org_width = in.readInt();
		video_org_height = in.readInt(); //视频原始高
		// Booleans travel as ints, and any positive value reads as true, so 1 gives true and 0
		// gives false.
		video_open_front = (in.readInt()>0);
		video_camera_id = in.readInt();
		video_up_autoFocus = (in.readInt()>0);
		log_dir = in.readString();	
		isSurportGps = in.readInt();
		isRecordFlag = in.readInt();
		recordTimeLen = in.readInt();
		recordSaveType = in.readInt();		
		// The Bitmap, or the null marker of the default null one, is read where writeToParcel
		// writes it, after recordSaveType. The three location strings follow it.
		video_default_Bitmap = in.readParcelable(Bitmap.class.getClassLoader());		
		city_name = in.readString();
		map_latitude = in.readString();
		map_longitude = in.readString();
	}

	/**
	 * flags are handed on only to the Bitmap's writeParcelable; the ints and strings ignore them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(isSurportSubscribeGrpInfo);
		dest.writeInt(isDisplaySubGroup);
		dest.writeInt(isSurportVideoCall);	
		dest.writeInt(device_wake_interval);
		dest.writeInt(video_encode_type);
		dest.writeInt(video_decode_type);
		dest.writeInt(Enable_Uct_Log);
		dest.writeInt(VE_mic_BufSize);
		dest.writeInt(VE_speak_BufSize);
		dest.writeInt(GpsSwitch);
		dest.writeInt(GpsSignal);
		dest.writeInt(GpsTime);
		dest.writeInt(GpsIp);
		dest.writeInt(GpsPort);
		dest.writeInt(is_Awp_lib);
		dest.writeInt(video_iPt); // 视频模式 0-MPEG4转发，1-H264转发; 2-MPEG4点播模式
		dest.writeInt(video_down_iLinkType); // 下行链路类型 0：无连接，0x31域名连接，0x32 IP连接
		dest.writeInt(video_up_iLinkType);
		dest.writeInt(video_codecType); // 编码模式 0-PCM，1-AMR(默认)，2-GSM
		dest.writeInt(video_h264codecType); // H264编码模式 0-AMR，1-PCM，2-GSM(默认)
		// The same value is written a second time here, matching the second read in
		// readFromParcel.
		dest.writeInt(video_codecType); // 编码模式 0-PCM，1-AMR(默认)，2-GSM
		dest.writeInt(video_port); // 网络端口
		dest.writeInt(video_up_width);
		dest.writeInt(video_up_height);
		dest.writeInt(video_up_iBitRate);
		dest.writeInt(video_up_FrameRate);
		dest.writeInt(uct_use_double_thread_for_audio);
		dest.writeInt(uct_iSysRunType);
		dest.writeInt(uct_iSysNatTime); // 设置NAT时间间隔
		dest.writeInt(uct_iSysPriModel); // 私有协议模式 0-暂不使用，1-使用NATIP发送
		dest.writeInt(uct_iSysNatModel); // 穿透模式 0-暂不使用，1-使用on_wave_data地址发送
		dest.writeInt(uct_ucCodecCode);
		dest.writeInt(uct_iPkgTime);// 组包长度 60ms
		dest.writeInt(uct_ucCodecCode_2);
		dest.writeInt(uct_echo);
		dest.writeInt(video_up_font_rocate);
		dest.writeInt(video_up_rocate); //外视上传像角度
		dest.writeInt(video_org_width);
		dest.writeInt(video_org_height); //视频原始高
		// Encodes true as 1 and false as 0 for the >0 test on the reading side.
		dest.writeInt((video_open_front)?(1):(0));
		dest.writeInt(video_camera_id);
		dest.writeInt((video_up_autoFocus)?(1):(0));
		dest.writeString(log_dir);	
		dest.writeInt(isSurportGps);	
		dest.writeInt(isRecordFlag);
		dest.writeInt(recordTimeLen);
		dest.writeInt(recordSaveType);	
		// The Bitmap, or a null marker, is written between recordSaveType and city_name, matching
		// the read order.
		dest.writeParcelable(video_default_Bitmap, flags);
		dest.writeString(city_name);
		dest.writeString(map_latitude);
		dest.writeString(map_longitude);
	}

	/**
	 * Android unmarshals a Parcelable through a public static field named CREATOR.
	 * createFromParcel goes through the Parcel constructor, and newArray only allocates an array
	 * of the requested size, filled with nulls.
	 */
	public static final Parcelable.Creator<UCTConfig> CREATOR = new Parcelable.Creator<UCTConfig>() {
		public UCTConfig createFromParcel(Parcel in) {
			return new UCTConfig(in);
		}

		public UCTConfig[] newArray(int size) {
			return new UCTConfig[size];
		}
	};

	/**
	 * Builds a default instance and copies fields into it one by one, a shallow copy. Strings are
	 * immutable, so sharing them needs nothing more, and fields not assigned here keep their
	 * defaults in the copy.
	 */
	public UCTConfig getClone() {
		UCTConfig cfg = new UCTConfig();
		cfg.isSurportSubscribeGrpInfo = this.isSurportSubscribeGrpInfo;
		cfg.isDisplaySubGroup = this.isDisplaySubGroup;
		cfg.isSurportVideoCall = this.isSurportVideoCall;
		cfg.device_wake_interval = this.device_wake_interval;		
		cfg.video_encode_type = this.video_encode_type;
		cfg.video_decode_type = this.video_decode_type;
		cfg.Enable_Uct_Log = this.Enable_Uct_Log;
		cfg.VE_mic_BufSize = this.VE_mic_BufSize;
		cfg.VE_speak_BufSize = this.VE_speak_BufSize;
		cfg.GpsSwitch = this.GpsSwitch;
		cfg.GpsSignal = this.GpsSignal;
		cfg.GpsTime = this.GpsTime;
		cfg.GpsIp = this.GpsIp;
		cfg.GpsPort = this.GpsPort;
		cfg.is_Awp_lib = this.is_Awp_lib;
		cfg.video_iPt = this.video_iPt; // 视频模式 0-MPEG4转发，1-H264转发; 2-MPEG4点播模式
		cfg.video_down_iLinkType = this.video_down_iLinkType; // 下行链路类型 0：无连接，0x31域名连接，0x32 IP连接
		cfg.video_up_iLinkType = this.video_up_iLinkType;
		cfg.video_codecType = this.video_codecType; // 编码模式 0-PCM，1-AMR(默认)，2-GSM
		cfg.video_h264codecType = this.video_h264codecType; // H264编码模式 0-AMR，1-PCM，2-GSM(默认)
		cfg.video_port = this.video_port; // 网络端口
		cfg.video_up_width = this.video_up_width;
		cfg.video_up_height = this.video_up_height;
		cfg.video_up_iBitRate = this.video_up_iBitRate;
		cfg.video_up_FrameRate = this.video_up_FrameRate;
		cfg.uct_use_double_thread_for_audio = this.uct_use_double_thread_for_audio;
		cfg.uct_iSysRunType = this.uct_iSysRunType;
		cfg.uct_iSysNatTime = this.uct_iSysNatTime; // 设置NAT时间间隔
		cfg.uct_iSysPriModel = this.uct_iSysPriModel; // 私有协议模式 0-暂不使用，1-使用NATIP发送
		cfg.uct_iSysNatModel = this.uct_iSysNatModel; // 穿透模式 0-暂不使用，1-使用on_wave_data地址发送
		cfg.uct_ucCodecCode = this.uct_ucCodecCode;
		cfg.uct_iPkgTime = this.uct_iPkgTime;// 组包长度 60ms
		cfg.uct_ucCodecCode_2 = this.uct_ucCodecCode_2;
		cfg.uct_echo = this.uct_echo;
		cfg.video_up_font_rocate = this.video_up_font_rocate;		
		cfg.video_up_rocate = this.video_up_rocate; //外视上传像角度
		cfg.video_org_width = this.video_org_width;
		cfg.video_org_height = this.video_org_height; //视频原始高
		cfg.video_open_front = this.video_open_front;
		cfg.video_camera_id = this.video_camera_id;
		cfg.video_up_autoFocus = this.video_up_autoFocus;
		cfg.log_dir = this.log_dir;	
		cfg.isSurportGps = this.isSurportGps;
		cfg.isRecordFlag = this.isRecordFlag;
		cfg.recordTimeLen = this.recordTimeLen;
		cfg.recordSaveType = this.recordSaveType;	
		// Copies the reference only, so pixel changes made through one config show in the other.
		cfg.video_default_Bitmap = this.video_default_Bitmap;
		cfg.city_name = this.city_name;
		cfg.map_latitude = this.map_latitude;
		cfg.map_longitude = this.map_longitude;
		return cfg;
	}
}
