/*
 * JNI bindings to the native bcahsdk library, which is loaded in the static initializer the first
 * time the class is used. The int constants are the status codes the native calls return. The
 * public static fields keep state that is shared across the whole JVM: the last status, the open
 * device handle, the PIN-verify status, the device number and the product id. The calls expect a
 * handle returned by an open function, and they pass buffers as byte arrays with short addresses
 * and lengths.
 */
package com.dormelio.pub.util;

public class BcaHStatus{
	
	static{
		// System.loadLibrary maps the name to the platform file name, e.g. libbcahsdk.so or
		// bcahsdk.dll. If it fails, an UnsatisfiedLinkError is thrown during class initialization
		// and the class cannot be used.
		System.loadLibrary("bcahsdk");
	}
	
	//function return value meaning
	public static final int OP_OK			= 0x00;			//success
	public static final int MODE_ERR  		= 0x01;			//mode error
	public static final int EEPROM_ERR		= 0x02; 		//eeprom error
	public static final int PIN_ERR 		= 0x03;			//pin code not corret
	public static final int CHK_ZERO 		= 0x04;			//check result is zero
	public static final int PARA_ERR 		= 0x05;			//parameter error
	public static final int CMD_ERR 		= 0x06;			//command error
	/**
	 * Negative codes cover sending, receiving, HID and encryption failures, while 1 to 6 cover
	 * mode, EEPROM, PIN, parameter and command errors.
	 */
	public static final int SEND_ERR 		= -1;			//send command to dongle error
	public static final int REC_ERR  		= -2;			//receive data from dongle error
	public static final int EN_ERR   		= -3;			//encrypt error
	public static final int DE_ERR   		= -4;			//decrypt error
	public static final int READ_ERR 		= -5;			//hid receive data error
	public static final int OPEN_ERR 		= -6;			//HID open NTEK dongle error
	public static final int OPENNOT_ERR 	= -7;			//HID can not open NTEK dongle
	public static final int PASS_ERR 		= -8;			//user certify failur
	
	//global varable
	public static short 	m_st;							//current function return value
	/**
	 * Starts at -1 before any device has been opened.
	 */
	public static int		m_handle	=-1;				//current dongle device handle
	public static short		m_vst		=0;					//current verify pin status
	public static short		m_DevNum	=0;					//current device number
	
	public static String	StrProductID="";				//HID product id
	
	//success : get hardware info
	public static native void getHardwareInfo(byte[] did,byte[] cry);
	
	// success : find NT112 device,return device quantity
	public static native short NT112FindDev(byte[] result);

	// success : open NT112 device, return device handle
	public static native int NT112OpenDev(byte[] NTID, short devNum);

	// success : write data to NT112 device
	public static native short NT112DevWrite(int dev, short address, byte[] data, short len);

	// success : read data from NT112 device
	public static native short NT112DevRead(int dev, short address, byte[] data, short len);

	// success : set NT112 device led is on
	public static native short NT112LedOpen(int dev);

	// success : set NT112 device led is off
	public static native short NT112LedClose(int dev);

	// success : get NT112 device id
	public static native short NT112GetDID(int dev, byte[] did);

	// success : verify super password
	public static native short NT112VerifySuperPassword(int dev, byte[] password, short len);

	// success : verify user password
	public static native short NT112VerifyUserPassword(int dev, byte[] Password, short len);

	// success : set super password
	public static native short NT112SetSuperPassword(int dev, byte[] Password, short len);

	// success : set user password
	public static native short NT112SetUserPassword(int dev, byte[] Password, short len);

	// success : set error count and verify password count
	public static native short NT112SetVerifyNum(int dev, short Superpwd, short Userpwd);

	// success : set information to LCD
	public static native short NT112SetDispInfo(int dev, byte[] temp, short len);

	// success : get NT112 product id
	public static native short NT112GetPID(int dev, byte[] pid);

	// success : set product id
	public static native short NT112SetPID(int dev, byte[] oldpid, short newlen, byte[] newpid);

	// success : close NT112 device
	public static native short NT112CloseDev(int dev);

	// ---------------------------------------------------------------------------
	// 0908SMS dongle special
	public static native short NT112FindSmsDev0908();
	/**
	 * Returns an int handle like NT112OpenDev. That handle is what NT112SmsUserLogin and the other
	 * calls take as dev.
	 */
	public static native int NT112OpenSmsDev0908(short devNum);
	public static native short NT112SmsUserLogin(int dev);
}
