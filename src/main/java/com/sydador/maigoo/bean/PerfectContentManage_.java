package com.sydador.maigoo.bean;

import android.content.Context;

/**
 * getInstance_ builds a new instance on every call. Nothing is cached here.
 */
public final class PerfectContentManage_
    extends PerfectContentManage
{

    private Context context_;

    private PerfectContentManage_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static PerfectContentManage_ getInstance_(Context context) {
        return new PerfectContentManage_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
