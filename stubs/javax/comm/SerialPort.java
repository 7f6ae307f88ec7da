/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves. This machine
 * has no serial device; a serial port object comes from the driver named in javax.comm.properties
 * (the GSM modem stand-in). Only the members SerialBean and SerialParameters use, with the API's
 * constant values.
 */
package javax.comm;

public abstract class SerialPort extends CommPort {

	public static final int DATABITS_5 = 5;
	public static final int DATABITS_6 = 6;
	public static final int DATABITS_7 = 7;
	public static final int DATABITS_8 = 8;

	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;

	public static final int PARITY_NONE = 0;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_EVEN = 2;
	public static final int PARITY_MARK = 3;
	public static final int PARITY_SPACE = 4;

	/**
	 * This declares no UnsupportedCommOperationException, unlike javax.comm, where unsupported
	 * settings throw it; GsmModemPort stores whatever values it is given.
	 */
	public abstract void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity);

	public abstract int getBaudRate();

	public abstract int getDataBits();

	public abstract int getStopBits();

	public abstract int getParity();
}
