/*
 * Shows the signed-in user's vouchers in a list that is fetched once, when the fragment first
 * builds its view. If there is no user, the request fails, or the list comes back empty, an
 * empty-state text takes the list's place. onCreateView inflates the layout and calls initView
 * then initData, which binds the adapter to allList and starts loadData. The network callback
 * appends the results into allList, notifies the adapter, and switches visibility through
 * onLoadSuccess or onLoadFailed.
 */
package com.evrovan.game.sdk.usercenter.welfare;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.game.common.base.BaseFragment;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.ResultWrapper;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.ResUtils;
import com.evrovan.game.sdk.adpater.VoucherAdapter;
import com.evrovan.game.sdk.bean.VoucherBean;
import com.evrovan.game.sdk.manager.SpaceItemDecoration;
import com.evrovan.game.sdk.network.GameSDKServerClient;
import com.evrovan.game.user.UserInfo;
import com.evrovan.game.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * "我的礼包、代金券"中的代金券
 */
public class MyVoucherFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private TextView mTvEmpty;
    /**
     * The adapter is built around this same list instance, so rows appear only by changing this
     * list and notifying the adapter; reassigning the field would break that link.
     */
    private List<VoucherBean> allList = new ArrayList<>();
    private VoucherAdapter mVoucherAdapter;

    public static MyVoucherFragment getInstance() {
        return new MyVoucherFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is null only on the first call, so inflation and the network request happen once
        // per fragment instance and later calls reuse the cached view.
        if (view == null) {
            view = inflater.inflate(ResUtils.getLayoutId(mContext, "sogou_game_sdk_fragment_my_voucher"), container, false);
            initView();
            initData();
        }
        // A reused view can still be attached to the container from an earlier call; Android
        // throws IllegalStateException when a child that already has a parent is added again, so
        // it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        mRecyclerView = (RecyclerView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_voucher_recyclerView"));
        mTvEmpty = (TextView) view.findViewById(ResUtils.getId(mContext, "sogou_game_sdk_voucher_empty"));
    }

    private void initData() {
        // Requires initView to have run, because mRecyclerView is used right after.
        mVoucherAdapter = new VoucherAdapter(mContext, allList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(ResUtils.getDimenId(mContext, "sogou_game_sdk_recyclerView_decoration"))));
        mRecyclerView.setAdapter(mVoucherAdapter);
        loadData();
    }

    /**
     * 获取代金券列表
     */
    private void loadData() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // With no signed-in user, no request is sent and the empty state is shown at once.
        if (userInfo == null){
            onLoadFailed();
        } else {
            GameSDKServerClient.getGameServerService().getVoucher(userInfo.getSessionKey(), userInfo.getSgid(), userInfo.getUserId()).enqueue(new SdkCallback<JsonDataBaseResponse<ResultWrapper<List<VoucherBean>>>>() {
                @Override
                public void onResponse(JsonDataBaseResponse<ResultWrapper<List<VoucherBean>>> responseObj) {
                    // Only code 0 with a non-empty page list counts as success; a null response,
                    // any other code, a null data or page list, or an empty list all end in the
                    // empty state.
                    if (responseObj != null && responseObj.getCode() == 0){
                        if (responseObj.getData() != null && responseObj.getData().getPageList() != null && responseObj.getData().getPageList().size() > 0){
                            onLoadSuccess();
                            List<VoucherBean> voucherList = responseObj.getData().getPageList();
                            // Appends rather than replaces; loadData runs only from initData, so
                            // allList is empty at that point.
                            allList.addAll(voucherList);
                            mVoucherAdapter.notifyDataSetChanged();
                        } else {
                            onLoadFailed();
                        }
                    } else {
                        onLoadFailed();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    onLoadFailed();
                }
            });
        }
    }

    /**
     * Hides the empty text and shows the list.
     */
    private void onLoadSuccess(){
        mTvEmpty.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the empty text and hides the list; used for every failure path, including a missing
     * user.
     */
    private void onLoadFailed(){
        mTvEmpty.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }
}
