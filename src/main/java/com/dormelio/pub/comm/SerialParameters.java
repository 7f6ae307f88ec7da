/*
 * Parses a port name and a comma-separated settings string into a port number and javax.comm
 * SerialPort constants. The fields start at their defaults, and parseComSettings only overwrites
 * the parts that are present. Calling it with null settings therefore changes only the port, and
 * calling it again keeps values the second call does not mention.
 */
package com.dormelio.pub.comm;

import com.dormelio.pub.tools.Numtool;

import javax.comm.SerialPort;

/**
 * 串口参数。settings 格式“波特率,校验位,数据位,停止位”，如 "9600,N,8,1"；
 * 校验位 o:奇校验 e:偶校验 其它:无校验。缺少的部分采用缺省值 9600,N,8,1。
 * 取得的值为javax.comm的常量，直接用于SerialPort.setSerialPortParams。
 */
public class SerialParameters
{
	private int port = 1;
	private int baudRate = 9600;
	private int databits = SerialPort.DATABITS_8;
	private int stopbits = SerialPort.STOPBITS_1;
	private int parity = SerialPort.PARITY_NONE;

	public SerialParameters()
	{
	}

	/**
	 * @param portName 端口名，如 COM1（取末尾的数字为端口号）
	 * @param settings 如 9600,N,8,1
	 */
	public void parseComSettings(String portName, String settings)
	{
		if (portName != null) {
			int i = portName.length();
			// Scans back over trailing digits. Example: "COM12" stops at i = 3, so port becomes
			// 12; a name with no trailing digits leaves port unchanged.
			while (i > 0 && Character.isDigit(portName.charAt(i - 1)))
				i--;
			if (i < portName.length())
				port = Integer.parseInt(portName.substring(i));
		}
		if (settings == null)
			return;

		// Backslashes are stripped before splitting, so "9600\,N,8,1" parses like "9600,N,8,1".
		settings = settings.replace("\\", "");
		String[] ss = settings.split(",");
		if (ss.length > 0)
			baudRate = Numtool.parseInt(ss[0], 9600);
		if (ss.length > 1) {
			// Only "o" and "e", in either case, select odd or even parity; any other text,
			// including "N", means none.
			if ("o".equalsIgnoreCase(ss[1]))
				parity = SerialPort.PARITY_ODD;
			else if ("e".equalsIgnoreCase(ss[1]))
				parity = SerialPort.PARITY_EVEN;
			else
				parity = SerialPort.PARITY_NONE;
		}
		if (ss.length > 2) {
			// Example: "9600,E,7,2" gives PARITY_EVEN, DATABITS_7 and STOPBITS_2; a data-bit value
			// other than 5, 6 or 7 maps to DATABITS_8.
			switch (Numtool.parseInt(ss[2], 8)) {
			case 5:
				databits = SerialPort.DATABITS_5;
				break;
			case 6:
				databits = SerialPort.DATABITS_6;
				break;
			case 7:
				databits = SerialPort.DATABITS_7;
				break;
			default:
				databits = SerialPort.DATABITS_8;
			}
		}
		if (ss.length > 3) {
			// Only the value 2 selects two stop bits; every other value gives one.
			if (Numtool.parseInt(ss[3], 1) == 2)
				stopbits = SerialPort.STOPBITS_2;
			else
				stopbits = SerialPort.STOPBITS_1;
		}
	}

	public int getPort()
	{
		return port;
	}

	public int getBaudRate()
	{
		return baudRate;
	}

	public int getDatabits()
	{
		return databits;
	}

	public int getStopbits()
	{
		return stopbits;
	}

	public int getParity()
	{
		return parity;
	}

	/**
	 * javax.comm 校验常量对应的字符：N/O/E/M/S。
	 */
	public static char getParityChar(int parity)
	{
		// Example: PARITY_EVEN gives 'E'; PARITY_NONE and any value not listed give 'N'.
		switch (parity) {
		case SerialPort.PARITY_ODD:
			return 'O';
		case SerialPort.PARITY_EVEN:
			return 'E';
		case SerialPort.PARITY_MARK:
			return 'M';
		case SerialPort.PARITY_SPACE:
			return 'S';
		default:
			return 'N';
		}
	}
}
