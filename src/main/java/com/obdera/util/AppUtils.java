/*
 * Stateless static helpers: dp conversion and screen width, great-circle distance, money
 * formatting, soft-keyboard control, phone, landline and email checks, version and channel lookup,
 * extracting a code from an SMS, comma joining, circular or rounded bitmaps, and a launcher
 * shortcut. Version lookups log a failure and return a fallback, while getChannel passes it to the
 * caller.
 */
package com.obdera.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obdera.act.SplashAct;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *	应用通用工具类
 */
public class AppUtils {

	/**
	 * dp 转 px
	 */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values: 3dp at density 1.5
		// gives 4.5 + 0.5 = 5 px, where a plain cast of 4.5 would give 4.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 两点间的球面距离，单位 km，保留两位小数
	 * @param lng1	点1经度
	 * @param lat1	点1纬度
	 * @param lng2	点2经度
	 * @param lat2	点2纬度
	 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula: a and b are the latitude and longitude differences in radians, and s
		// is the central angle between the points; two points one degree of latitude apart on one
		// meridian give s = 0.017453.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * 6378.137; // 地球赤道半径（km）
		// Rounds to hundredths of a km: 0.017453 × 6378.137 = 111.3195 becomes 111.32.
		return Math.round(s * 100) / 100.0;
	}

	/**
	 * 金额格式化，保留两位小数（四舍五入），如 20.5f → "20.50"
	 */
	public static String convertFloat(float value) {
		// Going through Float.toString keeps the short decimal form, so 1.005f becomes "1.005" and
		// rounds up to "1.01"; the float's exact binary expansion can sit just under the half and
		// round down.
		return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideImm(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * 显示软键盘
	 */
	public static void showImm(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 是否为手机号码（11位，1开头）
	 */
	public static boolean isMobileNO(String mobile) {
		// Eleven digits: a 1, a digit from 3 to 9, then nine more, so "13800001111" passes and
		// "12345678901" fails.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 是否为固定电话号码（可带区号，如 010-12345678）
	 */
	public static boolean isTelNO(String tel) {
		// An optional area code of 0 plus two or three digits, an optional hyphen, then seven or
		// eight digits not starting with 0; "010-12345678", "01012345678" and "12345678" all pass.
		return tel != null && tel.matches("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");
	}

	/**
	 * 是否为邮箱地址
	 */
	public static boolean isEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 当前应用的版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e(e);
			return 0;
		}
	}

	/**
	 * 当前应用的版本名称
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e(e);
			return "";
		}
	}

	/**
	 * 渠道号：取 AndroidManifest 中 meta-data "CHANNEL" 的值，未配置时为 "official"
	 */
	public static String getChannel(Context context) throws PackageManager.NameNotFoundException {
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA);
		// String.valueOf is used because a numeric meta-data value comes back from the Bundle as a
		// number rather than a String.
		if (info.metaData != null && info.metaData.get("CHANNEL") != null)
			return String.valueOf(info.metaData.get("CHANNEL"));
		return "official";
	}

	/**
	 * 从短信内容中取出验证码（4到6位连续数字），没有时返回空串
	 */
	public static String getDynamicPassword(String message) {
		if (message == null)
			return "";
		// The lookarounds need the digit run bounded by non-digits, so a number of seven or more
		// digits is skipped rather than cut; in "code 123456, valid 5 minutes" the match is
		// "123456", and only the first match is returned.
		Matcher matcher = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(message);
		if (matcher.find())
			return matcher.group();
		return "";
	}

	/**
	 * 以英文逗号连接，如 [a, b, c] → "a,b,c"
	 */
	public static String toSplitString(List<String> list) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				builder.append(',');
			builder.append(list.get(i));
		}
		return builder.toString();
	}

	/**
	 * 圆形图片（取中间的正方形区域）
	 */
	public static Bitmap getRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle already drawn is opaque, leaving
		// the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the square: a 200×100 source gives size 100, left 50, top 0.
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 圆角图片
	 * @param roundPx	圆角半径（px）
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 创建启动 SplashAct 的桌面快捷方式，之后不再创建
	 */
	public static void createShortCut(Context context) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, SplashAct.class);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
		context.sendBroadcast(shortcut);
		SPUtils.saveAddShortCut(context, false);
	}

}
