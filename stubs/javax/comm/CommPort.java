/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves. This machine
 * has no serial device; a port object comes from the driver named in javax.comm.properties (the
 * GSM modem stand-in), which supplies the streams. Only the members SerialBean calls.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort {

	protected String name;

	public String getName() {
		return name;
	}

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract void close();
}
