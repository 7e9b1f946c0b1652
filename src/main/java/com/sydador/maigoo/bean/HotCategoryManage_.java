package com.sydador.maigoo.bean;

import android.content.Context;

public final class HotCategoryManage_
    extends HotCategoryManage
{

    private Context context_;

    private HotCategoryManage_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    /**
     * Creates a new instance on every call; nothing is cached.
     */
    public static HotCategoryManage_ getInstance_(Context context) {
        return new HotCategoryManage_(context);
    }

    private void init_() {
    }

    /**
     * Replaces only context_; helper keeps the database obtained with the constructor's context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
