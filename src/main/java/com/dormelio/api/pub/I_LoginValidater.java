/*
 * Contract for turning a login string and password into LoginData, with a caller-supplied Ret for
 * status.
 */
package com.dormelio.api.pub;

import com.dormelio.agent.magent.org.LoginData;

public interface I_LoginValidater {
   LoginData validateLogin(String loginInfo, String password, Ret ret);
}
