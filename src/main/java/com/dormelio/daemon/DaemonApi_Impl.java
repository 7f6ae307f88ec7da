/*
 * The remote object that BcaDaemonApp binds in the RMI registry. It keeps the app reference and
 * answers getProcessKeyDesc with a success result carrying a fixed message.
 */
package com.dormelio.daemon;

import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.templ.pub.WfUnicastRemoteObject;

import java.rmi.RemoteException;

public class DaemonApi_Impl extends WfUnicastRemoteObject implements I_WfRemote {

    public BcaDaemonApp app;
    public DaemonApi_Impl(BcaDaemonApp app, String wholeURL) throws RemoteException {
        super(wholeURL);
        this.app = app;
        assert app!=null;
    }

    @Override
    public SRDU getProcessKeyDesc() throws RemoteException {

        return SRDU.getSuccessRDU("尚未实现");
    }
}
