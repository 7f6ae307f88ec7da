/*
 * Owns one serial port and its reader thread. init looks up the port, opens it with the parsed
 * settings, takes its streams and starts the thread, whose run loop polls the input stream and
 * appends each chunk read to a ComBuffer. writePort sends strings or bytes while the ready flag is
 * set, and closePort clears that flag, ending the read loop, before closing the port. Callers
 * reach received data through getReceiveBuffer.
 */
package com.dormelio.pub.comm;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.SerialPort;

/**
 * Serial静态连接类
 *
 */
public class SerialBean extends Thread
{
	public static Log log = LogFactory.getLog();

	SerialParameters serialParameters = new SerialParameters();
	String                portName;
	int                         port = 1;
	CommPortIdentifier portId;
	SerialPort serialPort;
	OutputStream out;
	InputStream  in;
	ComBuffer                receiveBuffer;
	/**
	 * Set only after init fully succeeds and cleared by closePort; it gates both writes and the
	 * read loop.
	 */
	boolean ready                            = false;

	/**
	 * 创建一个端口名为空的SerialBean
	 */
	public SerialBean()
	{
		portName = "";
	}

	public SerialBean(String portName, String settings)
	{
		this.portName = portName;
		// Port settings come from SerialParameters parsing portName and the settings string, and
		// port is whatever number it reports.
		serialParameters.parseComSettings(portName, settings);
		port = serialParameters.getPort();
	}

	/**
	 * 初始化类<br>
	 * 0.检查com端口是否存在<br>
	 * 1.打开端口并设定相应参数<br>
	 * 2.取得输入输出流<br>
	 * 3.启动读取线程<br>
	 * 
	 * return boolean 成功与否返回值
	 */

	public synchronized boolean init()
	{
		// Any failure below returns false with ready still false, so writes are refused and no
		// thread is started.
		ready = false;

		// check the Com Port
		try
		{
			if (SGlobal.debugLogEnable)
				log.debug("getPortIdentifier port %s....", portName);
			portId = CommPortIdentifier.getPortIdentifier(portName);
			// Each init creates a new ComBuffer, replacing any earlier buffer a caller may still
			// hold.
			receiveBuffer = new ComBuffer(portId);
		}
		catch (NoSuchPortException e)
		{
			log.error("%s on %s : %s", e.getClass().getSimpleName()
					, SerialBean.class.getName(), e.getMessage());
			return false;
		}

		// open port
		try
		{
			if (SGlobal.debugLogEnable) log.debug("open %s....", portName);

			// Opens under the owner name "BCA", waiting up to 1000 ms if another application holds
			// the port.
			serialPort = (SerialPort) portId.open("BCA", 1000);

			serialPort.setSerialPortParams(
				serialParameters.getBaudRate(), 
				serialParameters.getDatabits(), 
				serialParameters.getStopbits(), 
				serialParameters.getParity()
			);
	        
			if (SGlobal.debugLogEnable) log.debug("port %s(%d,%c,%d,%d) is ready."
				, serialPort.getName() 
				,serialPort.getBaudRate() 
				,SerialParameters.getParityChar(serialPort.getParity()) 
				,serialPort.getDataBits()
				,serialPort.getStopBits()
			);
			
		}
		catch (Exception e)
		{
			log.error("%s on %s : %s", e.getClass().getSimpleName()
					, SerialBean.class.getName(), e.getMessage());
			return false;
		}

		// 取得输入输出流（InputStream in 和 OutputStream out）
		try
		{
			in = serialPort.getInputStream();
			out = serialPort.getOutputStream();
		}
		catch (IOException e)
		{
			log.error("%s on %s : %s", e.getClass().getSimpleName()
					, SerialBean.class.getName(), e.getMessage());
			return false;
		}
		ready = true;
		// Thread.start may be called only once per instance, so a second successful init on the
		// same object throws IllegalThreadStateException.
		this.start();
		return true;
	}

	/**
	 * 向输出口写字符串
	 * 
	 * @param msg
	 *            要写出的字符串
	 */
	public synchronized boolean writePort(String msg)
	{
		if (!ready){
			return false;
		}
		try
		{
			if (SGlobal.debugLogEnable) log.debug("To<%s>:<%s>", portId.getName(), msg);
			// getBytes encodes with the platform default charset.
			out.write(msg.getBytes());
			return true;
		}
		catch (Exception e)
		{
			log.error("%s on run<%s.writePort> : %s ", e.getClass().getSimpleName()
					, SerialBean.class.getSimpleName(), e.getMessage());
			return false;
		}
	}

	public synchronized boolean writePort(byte[] msg)
	{
		if (!ready) return false;
		
		try
		{
			if (SGlobal.debugLogEnable) log.debug("To<%s>:<%s>", portId.getName(), Toolfunc.listByteArray(msg, false));
			out.write(msg);
			return true;
		}
		catch (Exception e)
		{
			log.error("%s on run<%s.writePort> : %s ", e.getClass().getSimpleName()
					, SerialBean.class.getSimpleName(), e.getMessage());
			return false;
		}
	}
	
	public void closePort()
	{
		// Clearing ready before closing makes the run loop stop at its next check of the flag.
		ready = false;
		try {
			serialPort.close();
 		} finally {}
	}

	public boolean isReady()
	{
		return ready;
	}

	@Override
	public void run()
	{
		while (ready)
		{
			try
			{
				// Reading only what available() reports keeps read from blocking; with nothing
				// buffered, the loop sleeps 100 ms and polls again.
				int availableBytes = in.available();
				if (availableBytes == 0)
				{
					Toolfunc.sleep(100);
					continue;
				}
				else if (availableBytes < 0)
				{
					log.warn("in.available() is <%d> on <%s>. Program will sleep 5 seconds and retry."
							, availableBytes, portName);
					// A negative count backs off for 5 seconds before polling again.
					Toolfunc.sleep(5000);
					continue;
				}

				assert (availableBytes > 0);

				byte[] data = new byte[availableBytes];
				int i = in.read(data);
				assert (i == availableBytes);
				synchronized (receiveBuffer)
				{
					receiveBuffer.putBytes(data);
				}


			}
			catch (Exception e)
			{
				// Errors are logged and followed by a one-second pause, keeping the loop alive
				// while ready remains true.
				log.error("%s on run<%s.run> : %s ", e.getClass().getSimpleName()
						, SerialBean.class.getSimpleName(), e.getMessage());
				// 出现问题，停一会儿
				Toolfunc.sleep(1000);
			}
		}
	}

	public String getPortName()
	{
		return portName;
	}

	public ComBuffer getReceiveBuffer()
	{
		return receiveBuffer;
	}

}
