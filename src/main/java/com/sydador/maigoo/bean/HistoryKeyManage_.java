package com.sydador.maigoo.bean;

import android.content.Context;

public final class HistoryKeyManage_
    extends HistoryKeyManage
{

    private Context context_;

    private HistoryKeyManage_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new instance. Nothing is cached.
     */
    public static HistoryKeyManage_ getInstance_(Context context) {
        return new HistoryKeyManage_(context);
    }

    private void init_() {
    }

    /**
     * Only the held context changes. The helper from the constructor stays.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
