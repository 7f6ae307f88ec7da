/*
 * Implemented by the owner of a BcaSockLink, which calls it when a write fails.
 */
package com.dormelio.pub.sock;

public interface I_hasBcaSockLink {
	// 准备重建链接
	public void prepareRelink();

}
