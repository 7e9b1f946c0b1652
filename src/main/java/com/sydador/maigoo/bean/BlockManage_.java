package com.sydador.maigoo.bean;

import android.content.Context;

/**
 * Generated subclass. getInstance_ builds a fresh instance on every call; nothing is cached.
 */
public final class BlockManage_
    extends BlockManage
{

    private Context context_;

    private BlockManage_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static BlockManage_ getInstance_(Context context) {
        return new BlockManage_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
