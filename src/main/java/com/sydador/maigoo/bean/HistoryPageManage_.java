package com.sydador.maigoo.bean;

import android.content.Context;

public final class HistoryPageManage_
    extends HistoryPageManage
{

    private Context context_;

    private HistoryPageManage_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new instance. Nothing is cached.
     */
    public static HistoryPageManage_ getInstance_(Context context) {
        return new HistoryPageManage_(context);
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
