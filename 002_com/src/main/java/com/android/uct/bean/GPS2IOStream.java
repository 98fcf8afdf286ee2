/*
 * Builds a fixed 43-byte report frame from an Android Location and a device id, and escapes such
 * frames for sending. pack allocates a fresh buffer and writes header, body and trailer in that
 * order through helpers that all advance the shared pos cursor, putting multi-byte numbers in
 * little-endian order. The trailer checksum reads the bytes already written, so it must come last.
 * transfer is a separate call made on pack's result.
 */
package com.android.uct.bean;

import android.location.Location;

import java.util.Date;

public class GPS2IOStream {
    private static final byte HEAD_TAIL_FLAG = (byte)0xFF;
	
    /**
     * Escape prefix: inside a frame a literal 0xFE becomes 0xFE 0x01 and a literal 0xFF becomes
     * 0xFE 0x00.
     */
    private static final byte CONTENT_CONVERT_FIRST = (byte)0xFE;
    private static final byte CONTENT_FF_SECOND = 0x00;
    private static final byte CONTENT_FE_SECOND = 0x01;
	
	/**
	 * 18 header bytes, 23 body bytes and 2 trailer bytes; the same value is also written as the
	 * header's length field.
	 */
	private static final byte PACK_LENGTH = 36 +7;
	
	long mDeviceId;
	byte[] data;
	int pos;
	int size;
	
	public static enum CoordinateType{
	    DEGREE,
	    MILLI_SECOND,
	    MICRO_DEGREE,
	};
	
	private void init(){
		data = new byte[PACK_LENGTH];
		pos = 0;
	}
	
	public byte[] pack( Location location,String deviceId){
		init();
		
		//包头
        packHead(deviceId);
        
        //中间数据
        packData(location);
        
		//包尾
		packTail();
	
		
		return data;
	}
	
	private void packHead(String deviceId) {
		packByte(HEAD_TAIL_FLAG);
        //报文长度
        packInt(PACK_LENGTH);
        
        //报文类型
        packByte((byte)2);

        //车辆属性
        packShort((short)0);
        
        //设备编码
        packDeviceNumber(deviceId);
        
        //加密标识 
        packByte((byte)0x81);
        
        //消息流水号
        packByte((byte)0x20);

	}
	
	private void packData(Location location) {
        packTime(location.getTime());
		// 经纬度
		packGeoInfo(location.getLatitude(), location.getLongitude(),CoordinateType.MICRO_DEGREE);
		
		//速度
		int intSpeed = (int)Math.round(location.getSpeed()*3.6);
		// Location speed is in metres per second, and times 3.6 gives km/h, so 10 m/s is stored as
		// 36.
		short speed = (short)intSpeed;
		packShort(speed);
		
		// 方向
		packShort((short)Math.round(location.getBearing()));
		
		//海拔高度
		packShort((short)(int)Math.round(location.getAltitude()));
		
		// 状态
		packState(1, 1);
		
	}
	
	
	
	private void packTail() {
		int count = 0;
		
		// Sums indices 1 to 40, everything between the start flag and the checksum slot; only the
		// low 8 bits of the sum are kept.
		for(int i = 1; i< 41;i++) {
			count += data[i];
		}
        //校验和
        packByte((byte)count);
        
        packByte((byte)0xff);
	}
	
	private void packTime(long miliSeconds) {
		Date date = new Date(miliSeconds);
		// The Date getters use the default time zone; the year goes out as years since 2000 in one
		// byte.
		int year = date.getYear()+1900 -2000;
		int month = date.getMonth()+1;
		int day = date.getDate();
		int hours = date.getHours();
		int minute = date.getMinutes();
		int second = date.getSeconds();
		
        packByte((byte)(year & 0xff));
        packByte((byte)(month));
        packByte((byte)(day));
        packByte((byte)(hours));
        packByte((byte)(minute));
        packByte((byte)(second));
		
	}
	
	
	private void packGeoInfo(double latitude, double longitude,
			CoordinateType type) {
		int latFlag = latitude>0?1:0;
		int longFlag = longitude>0?1:0;
		switch(type) {
		case DEGREE://度格式类型
			packByte((byte)0x01);
			break;
		case MILLI_SECOND://毫秒格式
			packByte((byte)0x02);
			break;
		case MICRO_DEGREE://百微分度格式
			packByte((byte)0x03);
			// Bit 0 is set for north latitude and bit 1 for east longitude; a value of exactly
			// zero counts as south or west.
			packByte((byte)( (latFlag | (longFlag<<1))));
			//纬度(正：北， 负：南)
			//经度(正:东， 负:西)
			int lat = (int)Math.abs(Math.round(latitude * 10000000));
			// Magnitudes are in units of 1e-7 degree, so 31.2345678 becomes 312345678; longitude
			// is written before latitude.
			int lon = (int)Math.abs(Math.round(longitude * 10000000));
			packInt(lon);
			packInt(lat);			
			break;
		default:
			 packByte((byte)0x00);
		}
	}
	
	private void packState(int gpsState, int accState) {
		// pack passes 1 and 1, which gives the byte 0x03.
		packByte((byte) ( ( gpsState << 1 ) | accState) );
	}
	
	private void packByte( byte byteData) {
		data[pos++] = (byte)(byteData & 0xFF);
	}
	
	private void packShort( short num) {
		data[pos++] = (byte) (num & 0x00FF);
		data[pos++] = (byte)(( num & 0xFF00) >> 8);
	}
	
	private void packInt( int num) {
		data[pos++] = (byte)(num & 0x000000FF);
		data[pos++] = (byte)((num & 0x0000FF00) >> 8);
		data[pos++] = (byte)((num & 0x00FF0000) >> 16);
		data[pos++] = (byte)((num & 0xFF000000) >> 24);
	}
	
	private void packBcdNum(char ch, char ch2) {
		// A 0 char marks a position past the end of the id and becomes nibble 0xA, so "12" packs
		// as 0x12 and a fully missing pair as 0xAA.
		int l = ch2 == 0 ? 10 : ch2 - '0' & 0x0F;
	    int h = ch == 0 ? 10 : ch - '0' & 0x0F;
	    int res = (h << 4) | l;
	    data[pos++] = (byte) (res & 0x00FF);
	}
	
	private void packDeviceNumber( String telno) {
	    // Always writes 8 bytes taken from the first 16 characters; longer ids are cut off.
	    for (int i = 0; i < 8; i++) {
	      char ch1 = ((i * 2) < telno.length()) ? telno.charAt(i * 2) : 0;
	      char ch2 = ((i * 2 + 1) < telno.length()) ? telno.charAt(i * 2 + 1) : 0;
	      packBcdNum(ch1, ch2);
	    }
	}
	
	 /**
	  * Forces the first and last bytes to 0xFF and expands each inner 0xFE or 0xFF to two bytes;
	  * null input returns null.
	  */
	 public byte[] transfer(byte[] data) {
		    if (data == null) {
		      return null;
		    }
		    byte[] temp = null;
		    int count = 0;
		    
		    for (int i = 1; i < data.length - 1; ++i) {
			      if (data[i] == CONTENT_CONVERT_FIRST
			    		  ||data[i] == HEAD_TAIL_FLAG ) {			        
			        count++;
			      }

			}
		    temp = new byte[data.length+ count];
		    temp[0] = HEAD_TAIL_FLAG;
		    temp[temp.length - 1] = HEAD_TAIL_FLAG;
		    int num = 0;
		    // num counts the bytes already inserted, so input index i lands at i+num; for example,
		    // inner bytes 10 FF FE become 10 FE 00 FE 01.
		    for (int i = 1; i < data.length - 1; ++i) {
			      temp[i+num] = data[i];
			      if (data[i] == CONTENT_CONVERT_FIRST) {
				    temp[i+1+num] = CONTENT_FE_SECOND;
			        num++;
			      } else if (data[i] == HEAD_TAIL_FLAG) {
			    	 temp[i+num] = CONTENT_CONVERT_FIRST;
					 temp[i+1+num] = CONTENT_FF_SECOND;
				     num++;
			      }

			}	    
		    
		    return temp;
	 }
	 
}
