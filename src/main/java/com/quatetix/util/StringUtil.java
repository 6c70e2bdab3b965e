package com.quatetix.util;

/**
 * 字符串矩阵转换工具类
 */
public class StringUtil {

	/**
	 * 功能:数字字符串转为字节数组
	 * @param hexString  需要转换的字符串
	 * @return 返回字节数组
	 * @throws NullPointerException 输入值不被允许
	 */
	public static byte[] hexToByte(String hexString) {
		// Two hex digits per byte; an odd trailing digit is ignored, so "0aff" gives two bytes.
		byte[] buffer=new byte[hexString.length()/2];
		String tempValue;  //临时保存Hex到buffer
		for(int i=0;i<buffer.length;i++){
			tempValue=new String("0x"+hexString.substring(2*i, 2*i+1)+hexString.substring(i*2+1, i*2+2));
			// Integer.decode("0xff") is 255, which byteValue narrows to -1.
			buffer[i] = Integer.decode(tempValue).byteValue();
		}
		return buffer;
	}

	/**
	 * 功能:字节数组转为数字字符串
	 * @param  buffer  字节矩阵
	 * @return 返回数字字符串
	 * @throws NullPointerException 输入值不被允许
	 */
	public static String byteToHex(byte[] buffer) {		
		String tempValue,hValue="";
		for(int i=0;i<buffer.length;i++){			
			// The mask keeps negative bytes positive: -1 becomes "ff", and 10 is padded to "0a".
			tempValue=Integer.toHexString((int)0xff&buffer[i]); 
			if(tempValue.length()==1) 
				hValue+="0";
			hValue+=tempValue;
		}
		return hValue.trim();
	}
}
