/*
 * Wraps a connected socket as a two-way channel of serialized BcaSockPackage objects. Writes go
 * straight out through one shared ObjectOutputStream under a lock. Reads are polled: the first
 * poll that finds bytes waiting starts a daemon thread, which builds a class-filtered
 * ObjectInputStream and queues each package it decodes, and later polls drain that queue. A
 * failure on either side is reported by setting the caller's AtomicBoolean, and a write failure
 * also asks the owner to relink. Shutdown sends a bye package, sets the flag and closes everything
 * after a delay.
 */
package com.dormelio.pub.sock;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Timestamp;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class BcaSockLink 
{
	final Log  log=LogFactory.getLog() ;
	final Queue<Byte> buf = new ConcurrentLinkedQueue<Byte>();
	Socket sock;
	InputStream in;
	ObjectInputStream ois;
	OutputStream out;
	ObjectOutputStream oos;
	
	final byte BCA_SOCK_SYNC=(byte)0xAA;
	/**
	 * Starts almost at Long.MAX_VALUE so no deadline applies until one is set; it stays there only
	 * if the constructor fails before setting it.
	 */
	public long   orderedTime_4_sockHeartBeatDeadLine=9223372036851175807L;// 心跳截止时间
	public long orderedTime_4_sendHello = 0;// 发送Hello的时间
	private  I_hasBcaSockLink steltool;
	public BcaSockLink( Socket sock ,I_hasBcaSockLink steltool ) {
		try { 
			this.steltool = steltool;
			this.sock = sock;
			in = sock.getInputStream();
			out = sock .getOutputStream(); 
			// The input side is created later because building an ObjectInputStream blocks until
			// it has read the peer's stream header, while building the output stream writes our
			// own header at once.
			ois = null ;
			oos = new ObjectOutputStream( out ) ;
			orderedTime_4_sendHello = Timetool.nowTime + 30000 ;
			// 20*3000 gives a heartbeat deadline 60000 ms from now.
			setOrderedTime_4_sockHeartBeatDeadLine( 20*3000);
			log.debug( "创建BcaSockLink:(%s):%s:%s" ,this ,Timetool.getSysTimestamp() ,Toolfunc.getCallStack() ) ;
		}
		catch ( Exception  ex ) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":" + ex.getMessage(),ex);
			this.steltool = steltool;
		}
	}
	public void writeObject( BcaSockPackage obj  ,AtomicBoolean brokenFlag )  {
		try {
			// Each send moves the hello time 30 s ahead, so a hello falls due only after 30 s with
			// nothing sent.
			orderedTime_4_sendHello = Timetool.nowTime + 30000 ;
			// The lock keeps objects written from several threads from interleaving on the stream.
			synchronized( oos )  {
				oos.writeObject(  obj  );
				oos.flush();
			}
    	}
    	catch ( Exception  ex ) {
			// Errors after shutdown come from closed streams, so they are not logged.
			if( !shutdownFlag  )   log.error(ex.getMessage()+':'+Timetool.getSysTimestamp()+"("+this+")",ex);	        
			brokenFlag .set(true);
	    	if( steltool != null ) { 
	    		steltool.prepareRelink();
	    	}
    	}
	}
	private boolean shutdownFlag=false;
	private final Queue<BcaSockPackage> readQueue = new ConcurrentLinkedQueue<BcaSockPackage>();
	private volatile boolean readBroken = false;
	private Thread reader;

	public BcaSockPackage readObject( AtomicBoolean brokenFlag )  {
    	BcaSockPackage p = readObject_a(brokenFlag); 
		if( p != null  &&  SGlobal.traceLogEnable ) { log.debug( "-----readObject:(" + p+")" + Timetool.getSysTimeString() );}
		return p ;
	}
	private BcaSockPackage readObject_a( AtomicBoolean brokenFlag )  {
    	try {
    		if( shutdownFlag ) { return null ;	}
    		// Queued packages are handed out before a break is reported, so data read before a
    		// failure is not lost.
    		BcaSockPackage p = readQueue.poll();
    		if( p != null ) {
    			return p;
    		}
    		if( readBroken ) {
    			brokenFlag .set(true);
    			return null;
    		}
    		// Once the reader exists, an empty queue just means nothing has arrived yet.
    		if( reader != null ) {
    			return null;
    		}
    		int   l = in .available() ;
    		// With no bytes waiting, the reader is not started yet and the call returns null.
    		if( l == 0 ) {
    			return null; 
    		}
    		if( l > 65536 ) {
    			log.warn( "--BcaSockLink:in.available to large:%d !!!" ,l );
    		}
    		 
    		reader = new Thread( new Runnable() {
    			@Override
    			public void run() {
    				try {
    					ois = new ObjectInputStream ( in  ) {
    						@Override
    						protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException {
    							Class<?> c = super.resolveClass( desc );
    							if( !isAcceptedClass( c ) ) {
    								throw new InvalidClassException( desc.getName(), "class not accepted on BcaSockLink" );
    							}
    							return c;
    						}
    					} ;
    					while( !shutdownFlag ) {
    						// readObject blocks until a whole object arrives; an accepted
    						// I_BcaSockObject sent at top level fails this cast and ends the
    						// reader.
    						readQueue.add( (BcaSockPackage) ois .readObject( ) );
    					}
    				}
    				catch( Exception ex ) {
    					if( !shutdownFlag ) log.error(ex.getMessage()+':'+Timetool.getSysTimestamp()+"("+BcaSockLink.this+")",ex);
    					// Volatile, so the polling thread sees the break on its next call.
    					readBroken = true;
    				}
    			}
    		} );
    		reader.setDaemon( true );
    		reader.start();
    	}
    	catch( Exception ex ) {
			log.error(ex.getMessage()+':'+Timetool.getSysTimestamp()+"("+this+")",ex); 
			brokenFlag .set(true);
    	}
    	return null;
	}
	/**
	 * Strips array levels first, so int[][] is accepted as int and BcaSockPackage[] as
	 * BcaSockPackage, while a String is refused.
	 */
	private static boolean isAcceptedClass( Class<?> c ) {
		while( c.isArray() ) {
			c = c.getComponentType();
		}
		if( c.isPrimitive() ) {
			return true;
		}
		// the link carries BcaSockPackage, whose one object field is an I_BcaSockObject
		return c == BcaSockPackage.class || I_BcaSockObject.class.isAssignableFrom( c );
	}
	/**
	 * Shifts the unsigned byte left by 8 bits per index: 0x12 at index 2 gives 0x120000; at index
	 * 3, bytes from 0x80 upward give a negative int.
	 */
	private int bitOffsetMove(Byte h, int lenByteIdx ) {
		int data =(h.byteValue()&0xFF) ;
		for(int i =0 ;i<lenByteIdx; i++ ) {
			data <<= 8 ;
		}
		return data ;
	}
	public boolean isReady() {
		return sock != null && sock .isConnected() ;
	}
	public void sendHello( AtomicBoolean brokenFlag ) {
		BcaSockPackage pack = new BcaSockPackage() ;
		pack .setSockCommand( BcaSockPackage.SOCK_CMD_HELLO );
		pack .setSockObj( null );
		writeObject( pack  ,brokenFlag );
	}
	public String toString() {
		return  String.format("BcaSockLink{r=%s,%d l=%s,%d}" ,sock.getRemoteSocketAddress(),sock.getPort()
				,sock.getLocalAddress(),sock.getLocalPort()
				);
	}
	public void shutdown() {
		
		log.info("%s shutdown at:%s at:%s" ,this ,Timetool.getSysTimeString() ,Toolfunc.getCallStack() ) ;
		BcaSockPackage pack = new BcaSockPackage() ;
		pack .setSockCommand( BcaSockPackage.SOCK_CMD_BYE );
		pack .setSockObj( null );
		// The bye is sent before the flag is set, so a failure while sending it is still logged.
		writeObject( pack  ,new AtomicBoolean()  );
		shutdownFlag  =true;
		// Closing 2500 ms later also ends a reader blocked in readObject; its exception is not
		// logged because the flag is already set.
		Wftool.invokeLater(new Runnable() {
			@Override
			public void run() {
				Toolfunc.sleep(2500);
				Toolfunc.closeX(oos) ;
				Toolfunc.closeX(ois); 
				Toolfunc.closeX( out ); 
				Toolfunc.closeX( in );
				try {
					sock.close();
				}
				catch(Exception ex) {
					log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":" + ex.getMessage(),ex);
				}
			}
		}); 
	}
    public String  getIpAddr() {
    	// Gives an empty string when there is no socket.
    	return sock == null  ?"": Nettool.getHostIp( sock.getInetAddress() ) ;
    }
	public final void setOrderedTime_4_sockHeartBeatDeadLine( int timeLaterLen_ms  ) {
		// An absolute time: a delay of 60000 sets the deadline one minute after the current clock.
		orderedTime_4_sockHeartBeatDeadLine = System.currentTimeMillis() + timeLaterLen_ms ;
		if( SGlobal.traceLogEnable )
			log.debug( "%s  (%s) setOrderedTime_4_sockHeartBeatDeadLine(%s) at %s" ,this ,Timetool.getSysTimestamp() ,new Timestamp( orderedTime_4_sockHeartBeatDeadLine ) ,Toolfunc.getCallStack());
	}
	/**
	 * Uses the same write path as every send, so a reply also postpones the next hello.
	 */
	public void sendReply( AtomicBoolean brokenFlag ) {
		BcaSockPackage pack = new BcaSockPackage() ;
		pack .setSockCommand( BcaSockPackage.SOCK_CMD_REPLY );
		pack .setSockObj( null );
		writeObject( pack  ,brokenFlag );
	}
	public boolean isShutdownFlag() {
		return shutdownFlag ;
	}
}
