/*
 * Turns a chat message into a vertical LinearLayout of text, image and video views, cut at the
 * URLs it contains. getRichTextView finds split points with a URL regex, then matches each piece
 * against image and video extension patterns to choose getImageViewFromRichText,
 * getVideoViewFromRichText or getTextViewFromRichText. Text views get tappable, underlined link
 * spans from getUrlSupportedText, except on some Xiaomi, Redmi and Samsung builds. Tapping media
 * or an attachment link opens PreviewActivity; other links are posted on the EventBus as a
 * PageHoppingEvent.
 */
package net.garrimex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.config.SdkConfig;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;

public class RichTextSlicer {

	/**
	 * Wrap-content image with a 3dp top margin that keeps its aspect ratio; taps open the preview
	 * only when a fragment was given.
	 */
	private static View getImageViewFromRichText(final Context context, final Fragment fragment, final String url) {
		ImageView imageView = new ImageView(context);
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = Styles.dpToPx(context, 3f);
		imageView.setLayoutParams(params);
		imageView.setAdjustViewBounds(true);
		MediaUtils.scaleImageView(url, imageView, imageView, null);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragment != null) {
					PreviewActivity.startAct(fragment, PreviewInfo.get(url));
				}
			}
		});
		return imageView;
	}

	private static TextView getMsg(Context context, String msg) {
		TextView textView = new TextView(context);
		textView.setTextSize(15f);
		textView.setLineSpacing(Styles.dpToPx(context, 3), 1.0f);
		textView.setTextColor(Color.parseColor(SdkConfig.chatStyle.messageTextColor));
		textView.setTextIsSelectable(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			textView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
		}
		String manufacturer = Build.MANUFACTURER;
		// Xiaomi or Redmi up to Android 11 (R) and Samsung up to Android 8.0 (O) get plain text
		// with no link spans or LinkMovementMethod; other devices get tappable links.
		boolean isRedMi = ("RedMi".equalsIgnoreCase(manufacturer) || "XiaoMi".equalsIgnoreCase(manufacturer)) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R;
		boolean isSamsung = "Samsung".equalsIgnoreCase(manufacturer) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O;
		if (!isRedMi && !isSamsung) {
			textView.setText(getUrlSupportedText(context, msg));
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			textView.setText(msg);
		}
		return textView;
	}

	/**
	 * Use URLs as delimiters to divide the rich text into text, image and video views
	 */
	public static View getRichTextView(Context context, final Fragment fragment, String msg) {
		// Views are added in message order; an exception stops the scan and returns whatever views
		// were built so far, possibly none.
		LinearLayout contentView = new LinearLayout(context);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setGravity(Gravity.START);

		try {
			// collect all division points
			LinkedList<Integer> divisionIndex = new LinkedList<>();
			// After the leading 0, points come in start/end pairs, so consecutive pieces alternate
			// between text before a URL and the URL itself.
			divisionIndex.add(0);

			// against urls, media urls in particular
			String regex = "(?i)(https?://\\S*?((?=\\s+http)|\\.(png|jpg|jpeg|gif|mp4|3gp|mkv|webm))|https?://((?!\").)*)";
			Pattern pattern = Pattern.compile(regex);
			Matcher m = pattern.matcher(msg);
			while (m.find()) {
				divisionIndex.add(m.start());
				divisionIndex.add(m.end());
			}
			// if it is not within the range of the last label to the end of the article, it must also be regarded as a text
			if (divisionIndex.getLast() != msg.length()) {
				divisionIndex.add(msg.length());
			}

			// split string from division points
			for (int i = 0; i < divisionIndex.size() - 1; i++) {
				String part = msg.substring(divisionIndex.get(i), divisionIndex.get(i + 1)).trim();

				boolean isControlStr = false;

				//Because it is split according to the url, it will appear after the url.
				//This occurs at the end of the section and does not produce content, so no additional view is generated
				if (Pattern.compile("\\s*?").matcher(part).matches() || ";".equals(part)) {
					isControlStr = true;
				} else {

					// against image link in rich text
					String imgUrlRegex = "(?i)(http:|https:)(//)((?!\").)*?\\.(png|jpg|jpeg|gif)(?:\\?[^\\s\"']*)?";
					pattern = Pattern.compile(imgUrlRegex);
					m = pattern.matcher(part);

					if (m.matches()) {
						contentView.addView(getImageViewFromRichText(context, fragment, part));
						isControlStr = true;
					}

					// against video link in rich text
					String videoUrlRegex = "(?i)(http:|https:)(//)((?!\").)*?\\.(mp4|3gp|mkv|webm)(?:\\?[^\\s\"']*)?";
					pattern = Pattern.compile(videoUrlRegex);
					m = pattern.matcher(part);

					if (m.matches()) {
						contentView.addView(getVideoViewFromRichText(context, fragment, part));
						isControlStr = true;
					}
				}
				// Plain text, and URLs without a media extension, become a text view where
				// getUrlSupportedText can make them links.
				if (!isControlStr) {
					contentView.addView(getTextViewFromRichText(context, part));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return contentView;
	}

	private static View getTextViewFromRichText(Context context, String text) {
		TextView textMsg = getMsg(context, text);
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textMsg.setLayoutParams(params);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			textMsg.setTextDirection(View.TEXT_DIRECTION_LOCALE);
		}
		return textMsg;
	}

	/**
	 * Marks every non-space run containing "://" with a click span and an underline;
	 * updateDrawState below sets only the link color without calling super, so the underline comes
	 * from the separate UnderlineSpan.
	 */
	private static SpannableStringBuilder getUrlSupportedText(final Context context, String srcStr) {
		if (TextUtils.isEmpty(srcStr)) return new SpannableStringBuilder("");

		SpannableStringBuilder builder = new SpannableStringBuilder(srcStr);
		Pattern pattern = Pattern.compile("\\S+(://)\\S+");
		Matcher matcher = pattern.matcher(builder);
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			final String url = matcher.group();
			ClickableSpan webClickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// Clicks act only when AppInfoUtil.isUrlStillNeedResponding allows: attachment
					// URLs open the preview with the context, others are posted with the URL under
					// "intent_url".
					if (AppInfoUtil.isUrlStillNeedResponding(context, url)) {
						if (isAttachment(url)) {
							PreviewActivity.startAct(context, PreviewInfo.get(url));
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("intent_url", url);
							EventBus.getDefault().post(new PageHoppingEvent(1009, bundle));
						}
					}
				}

				@Override
				public void updateDrawState(TextPaint paint) {
					paint.setColor(Color.parseColor(SdkConfig.chatStyle.linkColor));
				}
			};
			builder.setSpan(webClickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		return builder;
	}

	/**
	 * Fixed 120x150dp tile showing a mask and loading view until the video thumbnail is scaled in,
	 * then the play icon.
	 */
	private static View getVideoViewFromRichText(Context context, final Fragment fragment, final String url) {
		@SuppressLint("InflateParams") final View videoView = View.inflate(context, ResResolver.getLayoutId("garrimex_loading_image_view"), null);
		final ImageView imageView = videoView.findViewById(ResResolver.getViewId("garrimex_image_view"));
		final ImageView ivPlay = videoView.findViewById(ResResolver.getViewId("garrimex_iv_play"));
		final View maskView = videoView.findViewById(ResResolver.getViewId("garrimex_v_mask"));
		final View loadingView = videoView.findViewById(ResResolver.getViewId("garrimex_loading_view"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Styles.dpToPx(context, 120), Styles.dpToPx(context, 150));
		videoView.setLayoutParams(params);
		MediaUtils.getImageForVideo(url, new MediaUtils.OnLoadVideoImageListener() {
			@Override
			public void onLoadImage(String uri) {
				MediaUtils.scaleImageView(uri, imageView, videoView, new MediaUtils.OnImageScaledListener() {
					@Override
					public void onImageScaled() {
						maskView.setVisibility(View.GONE);
						loadingView.setVisibility(View.GONE);
						ivPlay.setVisibility(View.VISIBLE);
					}
				});
				// The click listener is attached only after the thumbnail loads, so earlier taps
				// do nothing; the preview also needs a non-null fragment.
				videoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (fragment != null) {
							PreviewActivity.startAct(fragment, PreviewInfo.get(url));
						}
					}
				});
			}
		});
		return videoView;
	}

	/**
	 * It matches the suffix of the attachment file.
	 */
	public static boolean isAttachment(String url) {
		// Comma-separated suffixes are compared untrimmed with a case-sensitive endsWith:
		// "pdf,doc" matches ".../a.pdf" but not ".../a.PDF". Empty config or url gives false.
		String suffixes = SdkConfig.attachmentConfig.suffixes;
		if (!TextUtils.isEmpty(suffixes) && !TextUtils.isEmpty(url)) {
			String[] suffixArray = suffixes.split(",");
			for (String suffix : suffixArray) {
				if (url.endsWith(suffix)) {
					return true;
				}
			}
		}
		return false;
	}
}
