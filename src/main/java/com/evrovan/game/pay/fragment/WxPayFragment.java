/*
 * Inflates the same fragment_ali_wx_union_pay layout by name through ResUtils, and adds no other
 * behavior to PayBaseFragment.
 */
package com.evrovan.game.pay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.game.common.utils.ResUtils;

public class WxPayFragment extends PayBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResUtils.getLayoutId(mContext, "fragment_ali_wx_union_pay"), container, false);
    }
}
