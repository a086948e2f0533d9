/*
 * Checks that a banner built the way the home tab builds one from an advert (image path, link)
 * starts a web screen that loads that link. The banner fragment is hosted in a bare
 * FragmentActivity, its image is clicked, and the intent it starts is replayed into
 * ActivityWebActivity.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.prilavex.R;
import com.prilavex.beans.BannerBean;
import com.prilavex.constants.Constants;
import com.prilavex.fragments.Fragment_banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityWebActivityTest {

	/** A banner made as the home tab makes it from an advert (img, url) opens its link on a tap. */
	@Test
	public void bannerTapOpensItsLinkInTheWebPage() {
		String link = Constants.HTTP_HOST + "html/adver/1.html";
		BannerBean bb = new BannerBean();
		bb.setImgsrc("/html/uploads/project/1.png");
		bb.setLinkhref(link);
		Fragment_banner banner = new Fragment_banner();
		banner.setimgID(bb);
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, banner).commitNow();

		// The click only records the start request on the host's shadow, so nothing runs until the
		// intent is built into an activity below.
		banner.getView().findViewById(R.id.iv_banner).performClick();

		Intent intent = shadowOf(host).getNextStartedActivity();
		ActivityWebActivity web = Robolectric.buildActivity(ActivityWebActivity.class, intent).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.wv_content);
		// The WebView's shadow keeps the last URL it was asked to load, so the link must pass
		// through the intent unchanged.
		assertEquals(link, shadowOf(webView).getLastLoadedUrl());
	}
}
