/*
 * Static helpers for unit conversion, colour mixing, URL query editing, click debouncing, and
 * building, saving and sharing medal and profile pictures. Three static fields hold shared state.
 * statusBarHeight caches the first positive lookup. lastClickTime is rewritten by every
 * inQuickClick call. lastSharePicUrl is set by captureShareMedal and read by shareMedal, so
 * capture must run before share. Each loadShare method builds a detached view and forces measure
 * and layout on it so a capture method can render it to an image. The matching share method then
 * sends a JSON "share" action naming that picture.
 */
package com.torbedor.personal.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.personal.R;
import com.torbedor.personal.model.medal.MedalDetail;
import com.torbedor.personal.model.medal.Profile;
import com.torbedor.personal.view.MultiShapeView;
import com.torbedor.personal.view.ProfileHeaderLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

public class CommonUtils {
	
	/**
	 * Height in pixels, 0 until resolved; getStatusBarHeight keeps retrying the lookup while it is
	 * not positive.
	 */
	private static int statusBarHeight;
	/**
	 * Starts at -1, so the first inQuickClick call sees a very large gap and is never counted as
	 * quick.
	 */
	private static long lastClickTime =  -1;  
	/**
	 * Timestamp string from the last captureShareMedal call; shareMedal sends it as picUrl, and it
	 * stays "" until the first capture.
	 */
	private static String lastSharePicUrl = "";
	
	/**
	 * Multiplies the colour's existing alpha by the factor and keeps RGB, e.g. alpha 128 with 0.5
	 * gives 64.
	 */
	public static int getAlphaColor(int defaultColor, float alpha) {
		return Color.argb((int) (alpha * Color.alpha(defaultColor)),
				Color.red(defaultColor), Color.green(defaultColor),
				Color.blue(defaultColor));
	}

	/**
	 * Scale stays 0 when resources or metrics are null, which turns any dp into 0 px; adding 0.5
	 * before truncating rounds to nearest, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public final static int dipToPixelRounded(Context context, int dp)
	{
		float scale = 0;
		if (context.getResources() != null)
		{
			if (context.getResources().getDisplayMetrics() != null)
			{
				scale = context.getResources().getDisplayMetrics().density;
			}
		}
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Same nearest rounding through TypedValue, e.g. 10 dp at density 2.75 gives 27.5, then 28.
	 */
	public static int dipToPixel(Context context, int dp)
	{
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();

		float dip = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, dm);

		return (int) (dip + 0.5f);
	}
	
	/**
	 * The float overload adds 1 instead of 0.5 before truncating, so results come out up to a
	 * pixel larger, e.g. 10 dp at density 2 gives 21.
	 */
	public final static int dipToPixel(Context context,float dp)  
	{  
		Resources resource = context.getResources();  
		DisplayMetrics metric = resource.getDisplayMetrics();

		float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metric);  
		return (int) (value + 1);  
	}
	
	/**
	 * Scaled pixels include the user's font scale as well as density, e.g. 14 sp at density 2 and
	 * font scale 1.15 gives 32.2, then 32.
	 */
	public static int spToPixel(Context context, int sp) {  
        Resources res = context.getResources();  
        DisplayMetrics dm = res.getDisplayMetrics();

        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, dm);  

        return (int) (px + 0.5f);  
    }  
	
	/**
	 * Null counts as recycled, so callers need only one check before drawing.
	 */
	public static boolean isRecycle(Bitmap bmp) {
		if (bmp == null) {
			return true;
		}

		return bmp.isRecycled();
	}
	
	/**
	 * 屏蔽500ms内的快速连点，防止开启多个界面
	 * 
	 */
	public static boolean inQuickClick() {
		return inQuickClick(500);
	}
	
	/**
	 * 屏蔽指定ms内的快速连点，防止多次操作
	 * 
	 */
	public static boolean inQuickClick(long inMillis) {
		// 防止快速点击  
        boolean inQuick = System.currentTimeMillis() - lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < inMillis;  
        // The timestamp is updated even when the click is rejected, so taps that keep arriving
        // faster than the window stay blocked; e.g. calls at 1000 and 1300 ms with a 500 ms window
        // give true for the second.
        lastClickTime = System.currentTimeMillis();  
        return inQuick;
	}
    
	/**
	 * 替换url中的指定参数
	 */
	public static String replaceUrlParam(String url, String key, String value){
		// Empty or null url yields null, not the input.
		if(TextUtils.isEmpty(url)){
			return null;
		}
		if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
			return url;
		}
		// If the key is already present, every "key=..." value is replaced up to the next '&';
		// otherwise the pair is appended. E.g. "a?x=1&y=2" with x=5 gives "a?x=5&y=2", and with
		// z=5 gives "a?x=1&y=2&z=5".
		if(Pattern.compile("[?&]"+key+"=").matcher(url).find()){
			url = url.replaceAll("([?&])"+key+"=[^&]*", "$1"+key+"="+value);
		}else{
			url = pinUrlParam(url, key+"="+value);
		}
		return url;
	}
	
	/**
	 * url拼接参数
	 */
	public static String pinUrlParam(String url, String param){
		if(TextUtils.isEmpty(url)){
			return null;
		}
		// The separator depends only on whether a '?' exists: "a" + "k=v" gives "a?k=v", and
		// "a?b=1" gives "a?b=1&k=v". The param is not encoded.
		int index = url.indexOf('?');
		if(index < 0){
			url += "?" + param;
		}else{
			url += "&" + param;
		}
		return url;
	}
	
	/**
	 * 判断字符串是否为空或空字符串
	 */
	public static boolean isEmpty(String data) {
		// A whitespace-only string counts as empty.
		if (data == null || data.trim().length() == 0) {
			return true;
		}
		return false;
	}

	public static int getStatusBarHeight() {
	    // Reads the platform dimen "status_bar_height" through the app context; if it is missing
	    // the field stays 0 and the method returns 0.
	    if (statusBarHeight <= 0) {
	        int resourceId = PluginRely.getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
	        if (resourceId > 0) {
	            statusBarHeight = PluginRely.getAppContext().getResources().getDimensionPixelSize(resourceId);
	        }
	    }
        return statusBarHeight;
    }
	
	/**
	 * Null-safe equality: two nulls are equal, and one null against a value is not.
	 */
	public static boolean isEquals(String s1,String s2){
		if (s1 == null && s2 == null)
		{
			return true;
		}
		else if (s1 != null && s2 != null)
		{
			return s1.equals(s2);
		}
		return false;
	}
	
	/**
	 * 加载分享勋章view
	 */
	public static View loadShareMedal(Activity activity, MedalDetail medal, ViewGroup container) {
		if (activity == null || medal == null || container == null) {
			return null;
		}
		// Inflated without a parent, so the width comes only from the measure spec set below.
		View view = LayoutInflater.from(activity).inflate(R.layout.medal_detail_share_layout, null);
		MultiShapeView ivPortrait = view.findViewById(R.id.iv_medal_portrait);
		MultiShapeView ivImage = view.findViewById(R.id.iv_medal_image);
		MultiShapeView ivQrImg = view.findViewById(R.id.iv_medal_qr);
		TextView tvNickName = view.findViewById(R.id.tv_medal_nickname);
		TextView tvName = view.findViewById(R.id.tv_medal_name);
		TextView tvTime = view.findViewById(R.id.tv_medal_receive_time);
		TextView tvTip = view.findViewById(R.id.tv_medal_tip);
		TextView tvDesc = view.findViewById(R.id.tv_medal_desc);
		ImageLoadUtils.loadImageQuick(ivPortrait, medal.portrait);
		ImageLoadUtils.loadImageQuick(ivImage, medal.image);
		ImageLoadUtils.loadImageQuick(ivQrImg, medal.qrImg);
		tvNickName.setText(medal.nickName);
		tvName.setText(medal.name);
		tvTime.setText(medal.receivedTime);
		tvTip.setText(medal.tip);
		// Each '#' in desc becomes a line break, e.g. "A#B" shows on two lines.
		if (!StringUtil.isEmptyNull(medal.desc)) {
			if (medal.desc.contains("#")) {
				tvDesc.setText(medal.desc.replace("#", "\n"));
			} else {
				tvDesc.setText(medal.desc);
			}
		}

		// Width is the container's measured width, so the container must already be measured or
		// the view gets width 0; height is capped at 670 dp. The explicit measure and layout give
		// the detached view a size so it can be drawn.
		int w = View.MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
		int h = View.MeasureSpec.makeMeasureSpec(PersonalUtils.dipToPixel(PluginRely.getAppContext(), 670), View.MeasureSpec.AT_MOST);
		view.measure(w, h);//执行了测量方法
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());//执行了布局方法
		return view;
	}
	
	/**
	 * 保存分享勋章
	 */
	public static void captureShareMedal(View view) {
		if (view == null) {
			return;
		}
		// The timestamp string's hashCode becomes the file name on both branches below.
		lastSharePicUrl = System.currentTimeMillis() + "";
		// On Android R with adaptShare on, the JPEG goes into the app's files/pictures folder;
		// otherwise it is compressed into the plugin cache dir.
		if (PersonalUtils.isAndroidR() && PersonalUtils.adaptShare()) {
			saveBitmapByMediaStore(ScreenshotUtils.screenPicture(view), "" + lastSharePicUrl.hashCode());
		} else {
			String path = PluginRely.getCacheDir() + lastSharePicUrl.hashCode();
			ScreenshotUtils.compress(ScreenshotUtils.screenPicture(view), path);
		}
	}
	
	/**
	 * 分享勋章
	 */
	public static void shareMedal() {
		// Builds {"Action":"share","Data":{...}} with the last captured timestamp as picUrl and
		// passes the text to PluginRely.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Action", "share").put(
							"Data",
							new JSONObject()
									.put("title", "我获得了一枚新的勋章，快来看看吧~")
									.put("summary", "")
									.put("picUrl", lastSharePicUrl)
									.put("shareType", "none")
									.put("isEdit", false)
									.put("attract",
											new JSONObject().put("type", "image")
													.put("pos", "")));
		} catch (JSONException e) {
		}
		PluginRely.invokeJavascriptActionDoCommend(jsonObject.toString());
	}
	
	/**
	 * 加载分享阅历view
	 */
	public static View loadShareProfile(Activity activity, Profile profile, ViewGroup container) {
		if (activity == null || profile == null || container == null) {
			return null;
		}
		ProfileHeaderLayout header = new ProfileHeaderLayout(activity);
		header.setData(profile,true);
		header.resolveLayout(container);
		// 在添加到列表前设置宽高
		header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int w = View.MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
		// UNSPECIFIED height lets the header take its full content height, unlike the medal view's
		// 670 dp cap.
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		header.measure(w, h);//执行了测量方法
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());//执行了布局方法
		return header;
	}
	
	/**
	 * 保存分享阅历
	 */
	public static void captureShareProfile(View view) {
		if (view == null) {
			return;
		}
		// Fixed file name from the hash of "share_profile_image", the same string shareProfile
		// sends as picUrl. An existing file makes capture return early, so the first saved picture
		// keeps being reused.
		String path = PluginRely.getCacheDir() + "share_profile_image".hashCode();
		if(CommonUtils2.isExist(path)){
			return;
		}
		ScreenshotUtils.compress(ScreenshotUtils.screenPicture(view), path);
	}
	
	/**
	 * 分享阅历
	 */
	public static void shareProfile() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Action", "share").put(
							"Data",
							new JSONObject()
									.put("title", "哇，原来我在掌阅长这样，快来看看吧~")
									.put("summary", "快来看看你在掌阅的样子吧")
									.put("picUrl", "share_profile_image")
									.put("shareType", "none")
									.put("isEdit", false)
									.put("attract",
											new JSONObject().put("type", "image")
													.put("pos", "")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PluginRely.invokeJavascriptActionDoCommend(jsonObject.toString());
	}

	/**获取两个颜色之间某个位置渐变色*/
	public static int getColor(float fraction, int startColor, int endColor) {
		int redStart = Color.red(startColor);
		int greenStart = Color.green(startColor);
		int blueStart = Color.blue(startColor);
		int alphaStart = Color.alpha(startColor);

		int redEnd = Color.red(endColor);
		int greenEnd = Color.green(endColor);
		int blueEnd = Color.blue(endColor);
		int alphaEnd = Color.alpha(endColor);

		int redDifference = redEnd - redStart;
		int greenDifference = greenEnd - greenStart;
		int blueDifference = blueEnd - blueStart;
		int alphaDifference = alphaEnd - alphaStart;

		int redCurrent = redStart + (int) (fraction * redDifference);
		int greenCurrent = greenStart + (int) (fraction * greenDifference);
		int blueCurrent = blueStart + (int) (fraction * blueDifference);
		int alphaCurrent = alphaStart + (int) (fraction * alphaDifference);

		return Color.argb(alphaCurrent, redCurrent, greenCurrent, blueCurrent);
	}

	/**
	 * Index i holds drawable digest_item_date_i, so a digit 0–9 picks its icon directly.
	 */
	public static final int[] digestDateIcons = new int[]{
			R.drawable.digest_item_date_0,
			R.drawable.digest_item_date_1,
			R.drawable.digest_item_date_2,
			R.drawable.digest_item_date_3,
			R.drawable.digest_item_date_4,
			R.drawable.digest_item_date_5,
			R.drawable.digest_item_date_6,
			R.drawable.digest_item_date_7,
			R.drawable.digest_item_date_8,
			R.drawable.digest_item_date_9,
	};

	/**
	 * Writes the bitmap as a JPEG to the app's files/pictures/picName and returns its path, or null
	 * on any error.
	 */
	public  static String saveBitmapByMediaStore(final Bitmap origin, String picName) {
		try {
			File file = new File(PluginRely.getAppContext().getFilesDir(), "pictures/" + picName);
			// Creates files/pictures when missing; a null origin makes compress throw, which is
			// caught and returns null.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			origin.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

}
