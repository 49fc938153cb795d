/*
 * Payment plugin contract giving the URL that order notices are posted to.
 */
package com.game.framework;

public interface InterfaceIAP {
	public String getNotifyURL();
}
