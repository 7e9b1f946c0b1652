package com.sydador.maigoo.bean;

import android.content.Context;

public final class UserManage_
    extends UserManage
{

    private Context context_;

    private UserManage_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    /**
     * Each call returns a new instance, but UserManage keeps the first SQLHelper in a static
     * field.
     */
    public static UserManage_ getInstance_(Context context) {
        return new UserManage_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
