/*
 * Shows a home topic's picture through the given ImageLoader and stores the topic's link as the
 * view's tag. A tap walks every fragment of the hosting FragmentActivity. It passes this view to
 * the web click listener of each TabHomeFragMent found, so that listener receives the view whose
 * tag is the link.
 */
package com.evtavio.ljsc.widgets;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evtavio.ljsc.entities.AppHomeTopic;
import com.evtavio.ljsc.ui.activities.TabHomeFragMent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A picture of a home topic; a tap hands its link (the tag) to the home tab's link handler.
 */
public class TopicImageView extends ImageView implements View.OnClickListener {

	public TopicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void displayImage(AppHomeTopic.UrlModel model, DisplayImageOptions options, ImageLoader imageLoader) {
		imageLoader.displayImage(model.pic, this, options);
		// The click path relies on this tag, so a view never given a model has a null tag.
		setTag(model.link);
	}

	@Override
	public void onClick(View v) {
		for (Fragment fragment : ((FragmentActivity) getContext()).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof TabHomeFragMent)
				((TabHomeFragMent) fragment).getOnWebClickListener().onClick(v);
		}
	}
}
