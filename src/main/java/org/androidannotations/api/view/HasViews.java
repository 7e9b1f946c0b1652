package org.androidannotations.api.view;

import android.view.View;

/**
 * Replacement for AndroidAnnotations 3.3.2's HasViews (same erasure): its View findViewById(int)
 * clashes with the generic findViewById of API 26+ in the generated classes.
 */
public interface HasViews {
	<T extends View> T findViewById(int id);
}
