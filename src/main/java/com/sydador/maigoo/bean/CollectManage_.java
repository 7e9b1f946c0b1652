package com.sydador.maigoo.bean;

import android.content.Context;

/**
 * Generated subclass. getInstance_ creates a new instance on every call; nothing is cached.
 */
public final class CollectManage_
    extends CollectManage
{

    private Context context_;

    private CollectManage_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static CollectManage_ getInstance_(Context context) {
        return new CollectManage_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
