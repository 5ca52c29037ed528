/*
 * Callers treat code 0 as success; for any other code, msg explains the failure and data may be
 * absent.
 */
package com.evrovan.game.common.network;

/**
 * The platform server's envelope: {"code":int,"msg":String,"data":T}.
 */
public class JsonDataBaseResponse<T> {

	private int code;
	private String msg;
	private T data;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
