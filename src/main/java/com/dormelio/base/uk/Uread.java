/*
 * Reads a length-prefixed text value from a lock opened through UT_DLL. read() initialises the
 * lock, reads a four-byte decimal length at address 1, then reads that many bytes from address 5,
 * and closes the lock in a finally block. Error text goes into a shared field that
 * getLastErrorCode returns.
 */
package com.dormelio.base.uk;

import DLL.UT_DLL;

public class Uread {
	private UT_DLL dll;
	private String error="";
    private String buf=null;
    public String read() throws Exception {
        try{
            init();
            // the first 4 bytes hold the length of the data that follows
            if(!read4Lock(1,4)){
                return null;
            }
            // The four characters must be decimal digits, so "0012" gives 12; anything else throws
            // NumberFormatException, which the catch records and rethrows.
            int len= Integer.parseInt(buf);
            read4Lock(5,len);
            return buf;
		}catch(Exception e){
            error+="\n"+e.toString()+"\n";
            throw e;
        }finally{
            close();
        }
    }
    public String getLastErrorCode(){
        return error;
    }
    private void init(){
        dll=new UT_DLL();
        dll.InitiateLock(0);
    }
    
    private boolean read4Lock(long uAddr,int iReadLen){
        // Addresses run from 1 to 1792 and lengths from 0 to 4092; out-of-range values set the
        // error and return false before the lock is read.
        if(uAddr<1 ||uAddr>1792){
            error="uAddr is error.the uAddr is"+uAddr;
            return false;
        }
        if(iReadLen< 0||iReadLen>4092){
            error="iReadLen is error.the iReadLen is"+iReadLen;
            return false;
        }
        byte[] pBuffer=new byte[iReadLen];
        dll.ReadLockEx(uAddr,pBuffer,iReadLen,Key.pszPsd,0,0);
        // The bytes are decoded with the platform default charset.
        buf=new String(pBuffer);
        if(buf==null){
        	error=dll.LYFGetLastErr()+"";
        	return false;
        }
        return true;
    }
    private void close(){
        try {
            dll.TerminateLock(0);
        }catch(Exception e){
            // errors on closing the lock are ignored
        }
    }
}
