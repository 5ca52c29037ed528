package com.evrovan.game.common.exception;

/**
 * Thrown when the game passes an argument that the SDK cannot work with.
 */
public class InvalidParameterException extends RuntimeException {

	public InvalidParameterException(String message) {
		super(message);
	}
}
