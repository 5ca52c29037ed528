/*
 * UserManager's logout and invalidUser call only logoutSuccess, and skip a null callback.
 */
package com.evrovan.game.user.listener;

public interface LogoutCallback {
	void logoutSuccess();

	void logoutFail();
}
