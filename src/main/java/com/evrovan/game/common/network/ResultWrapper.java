package com.evrovan.game.common.network;

/**
 * One page of a list: the items of the page and the number of pages.
 */
public class ResultWrapper<T> {

	public int totalPage;
	private T pageList;

	public T getPageList() {
		return pageList;
	}
}
