/*
 * Collects bytes read from a serial port into a shared text buffer: a reader thread feeds it
 * through putBytes, retrieveBuffer drains everything, and getMsg blocks until at least a requested
 * number of characters is buffered. Waiters and putBytes coordinate through wait/notifyAll on the
 * content object together with the available flag.
 */
package com.dormelio.pub.comm;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import javax.comm.CommPortIdentifier;

/**
 * 该类用来处理取到的serial数据，有一个公有的数据buffer供外部使用，另外内部也实现了
 * 有长度限定的数据的取出
 * 
 */
public class ComBuffer
{

	public static Log           log              = LogFactory.getLog();
	private StringBuffer        content          = new StringBuffer();
	private String              currentMsg;
	private boolean             available        = false;
	// minLengthRequired:想获得的该段数据的最小数据长度
	private int                 minLengthRequired = 1;
	final CommPortIdentifier    portId;

	public ComBuffer(CommPortIdentifier portId)
	{
		this.portId = portId;
	}

	public String retrieveBuffer()
	{
		String s;
		synchronized (content)
		{
			s = content.toString();
			// Copy and clear happen under the same lock putBytes uses, so no appended data can
			// fall between them.
			content.setLength(0);
		}
		return s;
	}

	String getMsg(int Length) throws Exception
	{
		// Setting the minimum before waiting lets putBytes decide when enough data has arrived to
		// wake this thread.
		minLengthRequired = Length;
		int contentLen;
		synchronized (content)
		{
			contentLen = content.length();
		if (minLengthRequired > contentLen)
		{
			available = false;
			// Loops on the flag so that a wake-up not caused by putBytes does not end the wait;
			// interrupts are swallowed and the wait resumes.
			while (!available)
			{
				try
				{
					content.wait();
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		}
		synchronized (content)
		{
			currentMsg = content.substring(content.length() - 1);
			if (content.length() > 5000)
			{
				content = content.delete(0, content.length() - 2);
			}
		}
		minLengthRequired = 1;
		return currentMsg;
	}

	/**
	 * 添加新读到的ms到buffer中，并做相应处理
	 */
	public void putBytes(byte[] data)
	{
		synchronized (content)
		{
			// new String(data) decodes with the platform default charset.
			content.append(new String(data));
			if (minLengthRequired <= content.length())
			{
				available = true;
				content.notifyAll();
			}
		}
	}

}
