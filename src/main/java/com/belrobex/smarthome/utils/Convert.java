/*
 * Static helpers that convert between big-endian shorts, bytes, booleans, hex text and 8-bit
 * character buffers used for network data.
 */
package com.belrobex.smarthome.utils;

public class Convert {
    /**
     * Reads two bytes big-endian from offset, throwing if fewer than two remain; for example
     * {0x12, 0x34} at 0 gives 0x1234 = 4660.
     */
    public static short toShort(byte[] value, int offset)
    {
        if (offset > value.length || offset + 2 > value.length)
        {
            throw new IllegalArgumentException("索引值超出范围");
        }
        // The mask to 0xffff drops the sign extension of the high byte: {0xFF, 0x01} becomes
        // 0xFF01, which is cast to short as -255.
        int ret =  ((value[offset + 0] << 8) | (value[offset +1] & 0xff)) & 0xffff;
        return (short) ret;
    }
    
    /**
     * Treats the byte as unsigned, so 0xFF becomes 255 instead of -1.
     */
    public static short toShort(byte value)
    {
        return  (short)(value & 0xff) ;
    }
    
    public static int toInt32(boolean on)
    {
    	return  on ? 1:0;
    }
    
    public static boolean toBoolean(int value)
    {
        return  value == 0 ? false:true;
    }
    
    /**
     * Big-endian split: 0x1234 becomes {0x12, 0x34}.
     */
    public static byte[] toBytes(short value)
    {
    	byte[] bytes = new byte[2];
    	
    	bytes[0] = (byte)((value >> 8) & 0xff);  
    	bytes[1] = (byte)(value & 0xff); 
    	
    	
        return bytes;
    }
    
    /**
     * Keeps only the low 8 bits, so 300 becomes 44.
     */
    public static byte toByte(int i)
    {
        return (byte)(i & 0xff);
    }
    
    // Fixed 64-byte buffer, padded with 0xff
    public static byte[] stringToAscii(String value)
    {
    	char[] str = value.toCharArray();
    	// The first loop fills all 64 bytes with 0xff; the second copies the low 8 bits of each
    	// character, so "AB" gives 0x41, 0x42 and then 62 bytes of 0xff. Strings longer than 64
    	// characters throw ArrayIndexOutOfBoundsException.
    	byte[] bytes = new byte[64];
    	int i = -1;
    	for(byte b:bytes){
    		++i;
    		bytes[i] = (byte) 0xff;
    	}
    	
    	i = -1;
    	for(char c:str){
    		++i;
    		bytes[i] = (byte) c;
    	}
    	
        return bytes;
    }
    
    /**
     * Same per-character truncation as stringToAscii, but sized exactly to the string with no
     * padding.
     */
    public static byte[] stringToByte(String value)
    {
    	char[] str = value.toCharArray();
    	byte[] bytes = new byte[str.length];
    	int i = -1;
    	for(char c:str){
    		i++;
    		bytes[i] = (byte) c;
    	}
    	
        return bytes;
    }
    
   
    public static byte[] hexStringToByte(String str) { 
    	
    	
        byte[] bytes = new byte[str.length() / 2];  
        int j = -1;  
          
        for (int i = 0; i < str.length(); i += 2)  
        {  
        	++j;
            // Parses each two-character pair as hex, so "0aff" gives {0x0a, 0xff}; odd lengths
            // throw StringIndexOutOfBoundsException and non-hex pairs throw NumberFormatException.
            int n = Integer.valueOf(str.substring(i, i + 2), 16);  
            
            bytes[j] = (byte) (n & 0xFF);  
            
        }  
        
        return bytes;  
    } 
    
    /**
     * Lowercase, zero-padded per byte: {0x0a, 0xff} gives "0aff", the reverse of hexStringToByte.
     */
    public static String byteToHexString(byte[] value)
    {
        String str = "";
        for (byte b : value)
        {
        	String tmp = Integer.toHexString(b & 0xff);
        	if(tmp.length() < 2){
        		tmp = "0" + tmp;
        	}
            str += tmp;
        }
        
        return str;
    }
    
    // Reads characters until the first 0xff padding byte
    public static String byteToString(byte[] value)
    {
        String str = "";
        for (int i = 0; i < value.length; i++)
        {
        	// Stops at the first 0xff, the padding written by stringToAscii, so a character that
        	// truncates to 0xff also ends the string early.
        	if((value[i]&0xff) == 0xff){
        		break;
        	}
        	
        	str += (char)value[i];
        }
        
        return str;
    }  
    
    
}
