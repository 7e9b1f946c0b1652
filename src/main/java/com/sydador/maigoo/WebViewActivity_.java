package com.sydador.maigoo;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("unused")
public final class WebViewActivity_ extends WebViewActivity
    implements OnViewChangedListener {

    private Context context_;

    /**
     * Registers during construction, so every new instance is already listening for view changes.
     */
    private WebViewActivity_(Context context) {
        context_ = context;
        init_();
    }

    public static WebViewActivity_ getInstance_(Context context) {
        return new WebViewActivity_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Swaps in the new context and registers again, so one instance can be reused.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fills the parent's fields from the views the notifier hands over; findViewById yields
        // null for an absent id.
        progressbar = ((ProgressBar) hasViews.findViewById(R.id.progressbar));
        titletxt = ((TextView) hasViews.findViewById(R.id.titletxt));
    }

}
