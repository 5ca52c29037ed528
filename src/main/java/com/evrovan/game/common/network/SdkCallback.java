package com.evrovan.game.common.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands the body of an answer (null when the server sent none) or the failure to the caller.
 */
public abstract class SdkCallback<T> implements Callback<T> {

	@Override
	public void onResponse(Call<T> call, Response<T> response) {
		onResponse(response.body());
	}

	@Override
	public void onFailure(Call<T> call, Throwable t) {
		onFailure(t);
	}

	public abstract void onResponse(T body);

	public abstract void onFailure(Throwable t);
}
