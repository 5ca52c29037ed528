package com.evrovan.game.sdk.core;

/**
 * The floating button that the game shows over its activity once the player is logged in.
 */
public interface FloatMenu {

	void show();

	void hide();
}
