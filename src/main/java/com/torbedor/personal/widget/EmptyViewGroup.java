/*
 * Overlay that starts loading with a running ball animation and switches, through handleEmptyView,
 * to a centered image-and-text tip or hides itself. The state passed to handleEmptyView is stored
 * and drives both the tip content and retry handling: 0 hides the view, 1 shows the load-failure
 * tip and 2 shows the no-record tip. Tapping the failure tip makes onRetryClick return to the
 * animation and call the OnReFetchListener. The tip then stays hidden until handleEmptyView is
 * called again.
 */
package com.torbedor.personal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.util.CommonUtils2;

/**
 * 根据提供ViewGroup容器设置空白提示语句。
 * 背景色{@link #setBackgroundColor(int)} 默认为透明，不影响原 ViewGroup 布局。
 */
public class EmptyViewGroup extends RelativeLayout {
	public TextView tipText;
	public ImageView tipImage;
	public BallProgressBar progressBar;
	private OnReFetchListener reFetchListener;
	/**
	 * Last value given to handleEmptyView and read by onRetryClick; it stays 0 until the first
	 * call, so taps before then do nothing.
	 */
	private int state;
	public EmptyViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public EmptyViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EmptyViewGroup(Context context) {
		this(context, null);
	}

	private void init(Context context) {
		int padding = CommonUtils2.dipToPixel(context, 15);
		int imageWidth = CommonUtils2.dipToPixel(context, 150);
		int imageHeight = CommonUtils2.dipToPixel(context, 100);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar = new BallProgressBar(context);
		// Fills this view and is added after the tip column, so it draws on top of it.
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		((RelativeLayout.LayoutParams) progressBar.getLayoutParams()).addRule(
				RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		tipText = new TextView(context);
		tipText.setTextSize(14);
		tipText.setTextColor(0xFF999999);
		// LinearLayout params, because both views sit in the vertical tip column; the text gets 15
		// dp above and below.
		tipText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) tipText.getLayoutParams()).topMargin = padding;
		((LinearLayout.LayoutParams) tipText.getLayoutParams()).bottomMargin = padding;
		tipImage = new ImageView(context);
		tipImage.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
		LinearLayout emptyViewLayout = new LinearLayout(getContext());
		emptyViewLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		emptyViewLayout.setOrientation(LinearLayout.VERTICAL);
		emptyViewLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		emptyViewLayout.addView(tipImage, 0);
		emptyViewLayout.addView(tipText, 1);
		((LayoutParams) emptyViewLayout.getLayoutParams()).addRule(CENTER_IN_PARENT, TRUE);
		addView(emptyViewLayout);
		addView(progressBar);
		progressBar.setVisibility(View.VISIBLE);
		// Starts visible and animating, so a new instance shows loading until handleEmptyView is
		// called.
		progressBar.startBallAnimation();
		// Text and image share one retry handler.
		tipText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onRetryClick();
			}
		});
		tipImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onRetryClick();
			}
		});
	}

	private void onRetryClick() {
		// Only the failure state (1) retries. Hiding the text and image also removes both tap
		// targets, so reFetchData cannot fire again until handleEmptyView shows them.
		if (state == 1) {
			tipText.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.startBallAnimation();
			tipImage.setVisibility(View.GONE);
			if (reFetchListener != null) {
				reFetchListener.reFetchData();
			}
		}
	}

	/**
	 * Stores the state before branching, so state 0 also turns retry off. For state 1 or 2 it
	 * loads the matching bitmap through VolleyLoader, hides and stops the progress bar, shows this
	 * view and sets the text. Any other state also clears the text and stops the animation but
	 * shows no new image.
	 */
	public void handleEmptyView(int state) {
		this.state = state;
		String text = "";
		Bitmap image = null;
		if (state == 2) {
			text = "暂无记录";
			image = VolleyLoader.getInstance().get(PluginRely.getAppContext(),
					R.drawable.subscribe_no_recond);
		} else if (state == 0) {
			// Returns before touching the children, so the progress bar keeps its visibility and
			// animation while this view is hidden.
			this.setVisibility(View.GONE);
			return;
		}else if (state == 1) {
			text = "加载失败，点击重试";
			image = VolleyLoader.getInstance().get(PluginRely.getAppContext(),
				R.drawable.icon_loading_error);
		}
		// A null bitmap leaves the image view with its previous visibility and picture.
		if (tipImage != null && image != null) {
			tipImage.setVisibility(View.VISIBLE);
			tipImage.setImageBitmap(image);
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.stopBallAnimation();
		}
		this.setVisibility(View.VISIBLE);
		if (tipText != null) {
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(text);
		}
	}
	/**
	 * Same flow, but the caller's text is shown in every visible state, including the failure
	 * state.
	 */
	public void handleEmptyView(int state,String text) {
		this.state = state;
		Bitmap image = null;
		if (state == 2) {
			image = VolleyLoader.getInstance().get(PluginRely.getAppContext(),
					R.drawable.subscribe_no_recond);
		} else if (state == 0) {
			this.setVisibility(View.GONE);
			return;
		}else if (state == 1) {
			image = VolleyLoader.getInstance().get(PluginRely.getAppContext(),
				R.drawable.icon_loading_error);
		}
		if (tipImage != null && image != null) {
			tipImage.setVisibility(View.VISIBLE);
			tipImage.setImageBitmap(image);
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.stopBallAnimation();
		}
		this.setVisibility(View.VISIBLE);
		if (tipText != null) {
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(text);
		}
	}
	
	/**
	 * Takes the caller's image for state 2; state 1 still forces the built-in failure text and
	 * error image, overriding both arguments.
	 */
	public void handleEmptyView(int state,int resId,String text) {
		this.state = state;
		Bitmap image = null;
		if (state == 2) {
			image = VolleyLoader.getInstance().get(PluginRely.getAppContext(),
					resId);
		} else if (state == 0) {
			this.setVisibility(View.GONE);
			return;
		}else if (state == 1) {
			text = "加载失败，点击重试";
			image = VolleyLoader.getInstance().get(PluginRely.getAppContext(),
				R.drawable.icon_loading_error);
		}
		if (tipImage != null && image != null) {
			tipImage.setVisibility(View.VISIBLE);
			tipImage.setImageBitmap(image);
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.stopBallAnimation();
		}
		this.setVisibility(View.VISIBLE);
		if (tipText != null) {
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(text);
		}
	}

	public void setReFetchListener(OnReFetchListener reFetchListener) {
		this.reFetchListener = reFetchListener;
	}

	/**
	 * Called from onRetryClick after the view has switched back to the loading animation.
	 */
	public interface OnReFetchListener {
		public void reFetchData();
	}

}
