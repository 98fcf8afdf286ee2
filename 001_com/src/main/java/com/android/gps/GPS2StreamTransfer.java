/*
 * Escapes a framed packet so the 0xff flag appears only at its two ends. Every 0xfe or 0xff
 * between the first and last byte becomes a two-byte sequence, and both ends are written as 0xff.
 */
package com.android.gps;

public class GPS2StreamTransfer {
    private final static byte HEAD_TAIL_FLAG  = (byte)0xff;
    private final static byte CONTENT_CONVERT_FIRST = (byte)0xfe;
    private final static byte CONTENT_FF_SECOND = (byte)0x00;
    private final static byte CONTENT_FE_SECOND = (byte)0x01;

	static byte[] transfer(byte[] origin) {
        if (origin == null) {
            return null;
        }

        byte[] data = null;
        int count = 0;
        int i;

        // 扫描包数据区，寻找特殊字符0xfe或0xff
        for (i = 1; i < origin.length - 1; ++i) {
            if (origin[i] == (byte)0xfe || origin[i] == (byte)0xff) {
                ++count;
            }
        }

        // 根据原始包长度和转换包长度计算转换后数据包长度
        data = new byte[origin.length + count];
        data[0] = HEAD_TAIL_FLAG;
        data[data.length - 1] = HEAD_TAIL_FLAG;
        count = 0;

        // 按0xfe 转 0xfe 0x01 , 0xff 转 0xfe 0x00规则转换
        for (i = 1; i < origin.length - 1; ++i) {
            // count is the number of extra bytes written so far, and it shifts each later output
            // position to the right.
            data[i + count] = origin[i];
            if (origin[i] == (byte)0xfe) {
                data[i + 1 + count] = CONTENT_FE_SECOND;
                ++count;
            } else if (origin[i] == (byte)0xff) {
                data[i + count] = CONTENT_CONVERT_FIRST;
                data[i + 1 + count] = CONTENT_FF_SECOND;
                ++count;
            }
        }

        return data;
    }
}
