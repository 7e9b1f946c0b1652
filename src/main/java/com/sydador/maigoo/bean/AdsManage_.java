package com.sydador.maigoo.bean;

import android.content.Context;

/**
 * Generated subclass. getInstance_ returns a new instance on every call; nothing is cached.
 */
public final class AdsManage_
    extends AdsManage
{

    private Context context_;

    private AdsManage_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static AdsManage_ getInstance_(Context context) {
        return new AdsManage_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
