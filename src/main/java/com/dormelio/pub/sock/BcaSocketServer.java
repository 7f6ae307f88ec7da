/*
 * Runs a TCP server that accepts BcaSockLink connections and serves all of them from one polling
 * thread. startServer launches an accept loop as a Wftool task and also starts a thread running
 * run; both share clients under a fair lock. Every 10 ms run reads at most one package per link.
 * It answers HELLO with REPLY and hands REMOTE_OBJ payloads to the listener on another task. It
 * drops links that sent BYE, failed, shut down, or stayed silent past their deadline.
 */
package com.dormelio.pub.sock;

import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ServerSocket异步实现
 *
 */
public class BcaSocketServer extends ServerSocket implements Runnable{
    final Log  log=LogFactory.getLog() ;
    private final ReentrantLock lock=new ReentrantLock(true);
    
    final List<BcaSockLink>  clients =new ArrayList<BcaSockLink>() ;
    final AbstractApp app;

    private final int port;
	private I_SockObjectListener sockObjListener =null;
    public BcaSocketServer(int port) throws IOException{
        super(port);
        this.port = port;
        app = AbstractApp .getApp() ;
    }
    public BcaSocketServer() throws IOException{
		// The no-argument form listens on port 1580.
		super(1580) ;
		this.port=1580;
		app = AbstractApp .getApp() ;
	}
    public void startServer()  {
		Wftool.invokeLater( new Runnable() { public void run() {
			while ( app.isRunning() ) {
				 
				try {
					log.debug( "start tcp accept at %d..." ,getPort() );
					Socket csock = accept() ;
					log.debug( "accepted at %d: %s." ,getPort() ,csock );
					csock.getInputStream() .available() ;
					
					// With a null owner, a failed write here only flags the link, and nothing is
					// asked to relink.
					BcaSockLink  client = new BcaSockLink( csock ,null ) ;
					
					lock .lock() ;
					clients  .add( client ) ;
				} catch ( Exception ex ) {
					log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":" + ex.getMessage(),ex);
				} finally {
					// accept() may fail before the lock is taken
					if( lock.isHeldByCurrentThread() ) {
						lock.unlock() ;
					}
				}
			}
		}} );
		Thread  t = new Thread( this );

		t.start() ; 
	}
	@Override
	public void run()  {
    	AtomicBoolean brokenFlag = new AtomicBoolean(false);
		Queue<BcaSockLink>  brokeLinkRequest = new LinkedList<BcaSockLink>() ;
    	while( app.isRunning() ) {
    		try { 
    			Thread.sleep(10);
    		} 
    		catch ( java.lang.InterruptedException ex) {
    			
    		}
			 
    		// The lock is held for the whole pass, so adding a newly accepted link waits until the
    		// pass ends.
    		lock .lock() ;
			
    		for(  final BcaSockLink sockLink : clients ) {
    			if( sockLink .isShutdownFlag() ) {
    				brokeLinkRequest .add(  sockLink );
    				continue;
    			}
    			// Reset for each link because one flag object is reused across the loop.
    			brokenFlag .set(false);
        		try { 
        			final BcaSockPackage o = sockLink .readObject( brokenFlag) ;
    				if( o != null ) {
    					// Any package pushes the silence deadline 121000 ms ahead; until the first
    					// package arrives, the constructor's 60000 ms applies.
    					sockLink .setOrderedTime_4_sockHeartBeatDeadLine( 121000 );
    					switch ( o.getSockCommand()) {
						case BcaSockPackage .SOCK_CMD_BYE:{
							brokenFlag.set(true);
						}break;
						case BcaSockPackage .SOCK_CMD_REMOTE_OBJ: {
							if( sockObjListener != null ) {
								// The listener runs on a separate task outside the lock, so a slow
								// handler does not stall polling.
								Wftool .invokeLater( new Runnable() {public void run() {
									sockObjListener .onSockObj( sockLink ,o .getSockObj() );
								}});
							}
						}break;
						case BcaSockPackage .SOCK_CMD_HELLO: {
							BcaSockPackage  pack = new BcaSockPackage();
							pack .setSockCommand( BcaSockPackage .SOCK_CMD_REPLY );
							pack.setSockObj( null );
							// Reply failures use a throwaway flag; a dead link is then caught by a
							// later read or by the deadline.
							sockLink.writeObject( pack  ,new AtomicBoolean() );

						}break;
						default:{
						}
    					}
    				}
    				else {
						// readObject also returns null while a link is simply idle or its reader
						// has just started, so only the deadline ends a quiet link.
						if( Timetool.nowTime > sockLink.orderedTime_4_sockHeartBeatDeadLine ){
							log.warn( "sockLink<%s> 超过120秒未收到任何消息：强行中断! %s", sockLink  ,Timetool.getSysTimestamp() );
							brokenFlag.set(true);
						}
    					
    				}
        		}
        		catch( Exception ex ){
        			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":" + ex.getMessage(),ex);
					brokenFlag .set(true);
        		}
        		if ( brokenFlag .get() ) {
        			brokeLinkRequest .add(  sockLink ) ;
        		}
    		}
        	// 根据  brokeLinkRequest 将  BcaSockLink从clients 清除
    		for( BcaSockLink  c : brokeLinkRequest ) {
    			log.debug( "remove BcaSockLink:%s" ,c );
    			Toolfunc .closeX( c .in );
    			Toolfunc .closeX( c.out );
    			try {
					c.sock .close();
				} catch (IOException e) { 
				}
    			clients .remove( c );
    		}
			brokeLinkRequest .clear();
    		lock .unlock() ; 
    	}
    	
    	
	}
	public I_SockObjectListener getSockObjListener() {
		return sockObjListener;
	}
	public void setSockObjListener( I_SockObjectListener sockObjListener) {
		this.sockObjListener = sockObjListener;
	}
	public int getPort() {
		return port;
	}
}
