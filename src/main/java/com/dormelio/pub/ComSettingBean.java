/*
 * Holds serial-port settings as plain integers, with defaults of 9600 baud, no parity, 8 data bits
 * and 1 stop bit; the setters store any value without checking it.
 */
package com.dormelio.pub;

/**
 * 串口设置：波特率,校验位,数据位,停止位。缺省 9600,无校验,8,1。
 */
public class ComSettingBean {
	private int baudRate = 9600;
	/** 0:无校验 1:奇校验 2:偶校验 */
	private int parity = 0;
	private int dataBits = 8;
	private int stopBits = 1;

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public int getParity() {
		return parity;
	}

	public void setParity(int parity) {
		this.parity = parity;
	}

	public int getDataBits() {
		return dataBits;
	}

	public void setDataBits(int dataBits) {
		this.dataBits = dataBits;
	}

	public int getStopBits() {
		return stopBits;
	}

	public void setStopBits(int stopBits) {
		this.stopBits = stopBits;
	}
}
