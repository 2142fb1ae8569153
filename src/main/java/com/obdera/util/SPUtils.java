/*
 * Stores app settings and the logged-in user in one private SharedPreferences file named
 * "Maihaha_SP". Each static method opens that file through the given Context. User string fields
 * go through DES2.encrypt on save and DES2.decrypt on load, while flags, counts, times and ids are
 * stored as plain values. Any Serializable object can be saved by Java-serializing it and writing
 * the bytes as an uppercase hex string, and readObject reverses this with StringToBytes. Most
 * getters supply a default for a missing key, but getUser and readObject return null instead.
 */
package com.obdera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obdera.bean.PushUser;
import com.obdera.bean.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 *	普通数据存取工具类
 */

public class SPUtils {

	/**
	 * 保存用户信息（加密存储）
	 */
	public static boolean saveUser(Context context, User user){
		// Mode 0 is Context.MODE_PRIVATE; every method here uses the same file name, so all keys
		// share one namespace.
		SharedPreferences.Editor edit = context.getSharedPreferences("Maihaha_SP", 0).edit(); // 获取编辑器
		// Gathers the seven string fields after DES2.encrypt so they can be written in one loop;
		// the boolean is stored on its own without DES2.
		Map<String, String> maps = new HashMap<>();
		maps.put("user_id", DES2.encrypt(user.getId()));
		maps.put("user_telephone", DES2.encrypt(user.getTelephone()));
		maps.put("user_nickName", DES2.encrypt(user.getNickName()));
		maps.put("user_email", DES2.encrypt(user.getEmail()));
		maps.put("user_avatar", DES2.encrypt(user.getAvatar()));
		maps.put("user_level", DES2.encrypt(user.getLevel()));
		maps.put("user_address", DES2.encrypt(user.getAddress()));
		for(Map.Entry<String, String> entry : maps.entrySet()){
			edit.putString(entry.getKey(), entry.getValue());
		}
		edit.putBoolean("user_boundAgent", user.isBoundAgent());
		// commit writes synchronously and returns whether the write succeeded, which is passed
		// back to the caller; the other setters use apply, which returns nothing.
		return edit.commit();
	}

	/**
	 * 获取用户信息，未保存时返回null
	 */
	public static User getUser(Context context){
		SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
		// A user counts as saved only when both the id and telephone keys exist; any other missing
		// field is read as "" before being passed to DES2.decrypt.
		if (sp.contains("user_id") && sp.contains("user_telephone")){
			User user = new User();
			user.setId(DES2.decrypt(sp.getString("user_id", "")));
			user.setTelephone(DES2.decrypt(sp.getString("user_telephone", "")));
			user.setNickName(DES2.decrypt(sp.getString("user_nickName", "")));
			user.setEmail(DES2.decrypt(sp.getString("user_email", "")));
			user.setAvatar(DES2.decrypt(sp.getString("user_avatar", "")));
			user.setLevel(DES2.decrypt(sp.getString("user_level", "")));
			user.setAddress(DES2.decrypt(sp.getString("user_address", "")));
			// A missing boundAgent key reads as false.
			user.setBoundAgent(sp.getBoolean("user_boundAgent", false));
			return user;
		}
		return null;
	}

	/**
	 * 清除用户信息
	 */
	public static boolean removeUser(Context context){
		// All user keys are removed in one editor so a single commit clears them together; keys
		// that are not present are ignored.
		SharedPreferences.Editor edit = context.getSharedPreferences("Maihaha_SP", 0).edit();
		edit.remove("user_id");
		edit.remove("user_telephone");
		edit.remove("user_password");
		edit.remove("user_nickName");
		edit.remove("user_email");
		edit.remove("user_avatar");
		edit.remove("user_level");
		edit.remove("user_address");
		edit.remove("user_boundAgent");
        return edit.commit();
	}

    /**
     * 存取上次登录信息
     */
    public static void saveLastLogin(Context context, String loginTime){
        SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("lastLogin", loginTime);
        // apply queues the write asynchronously and reports no result.
        edit.apply();
    }
    public static String getLastLogin(Context context){
        SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
        return sp.getString("lastLogin", "");    // 默认返回空字符串，防止空指针异常
    }

    /**
     * 存取是否需要创建桌面快捷方式
     */
    public static void saveAddShortCut(Context context, boolean isNeed){
        SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("shortCut", isNeed);
        editor.apply();
    }
    public static boolean loadAddShortCut(Context context){
        SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
        // Defaults to true, so a shortcut is requested until false has been saved.
        boolean isNeed = sp.getBoolean("shortCut", true);
        LogUtils.i("是否需要创建桌面快捷方式：" + isNeed);
        return isNeed;
    }

    /**
     * 存取推送设备是否已绑定到服务器
     */
    public static void savePushInfoState(Context context, boolean bind){
        SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("push", bind);
        edit.apply();
    }
    public static boolean isPushInfoBound(Context context){
        SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
        // Defaults to false, so the device counts as unbound until savePushInfoState(true) is
        // stored.
        boolean bind = sp.getBoolean("push", false);
        LogUtils.i("推送设备是否已绑定到服务器：" + bind);
        return bind;
    }

    /**
     * 保存、获取推送用户的信息
     */
    public static void savePushUser(Context context, PushUser pushUser){
        // Goes through saveObject, so PushUser must be Serializable or the failure is only logged
        // and nothing is stored.
        saveObject(context, "pushUser", pushUser);
    }
    public static PushUser getPushUser(Context context){
        // Yields null when nothing is stored or reading fails; this key must only ever hold a
        // PushUser, since any other stored type makes the cast throw ClassCastException.
        Object object = readObject(context, "pushUser");
        return (PushUser) object;
    }

    /**
     * 标识是否接收推送信息，默认true，没有设置是否接收参数时，也是接收推送
     */
    public static void setReceivePush(Context context, boolean receive){
        SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("pushReceive", receive);
        edit.apply();
    }
    public static boolean isReceivePush(Context context){
        SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
        // Defaults to true, so pushes are received when no choice has been saved.
        return sp.getBoolean("pushReceive", true);
    }

    /**
     * 存取身份证录入的时间和次数
     */
    public static void saveIdentifyTime(Context context, long time){
        SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("identifyTime", time);
        edit.apply();
    }
    public static void saveIdentifyCount(Context context, int count){
        SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("identifyCount", count);
        edit.apply();
    }
    public static long getIdentifyTime(Context context){
        SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
        // Both identify getters return 0 until a value has been stored.
        return sp.getLong("identifyTime", 0);
    }
    public static int  getIdentifyCount(Context context){
        SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
        return sp.getInt("identifyCount", 0);
    }

    /**
     * 保存对象到sharedPreference（以十六进制字符串形式）
     * @param object obj必须可序列化
     */
    public static void saveObject(Context context, String key, Object object){
        try {
            SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
            SharedPreferences.Editor edit = sp.edit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Serializes the whole object graph into the in-memory buffer; a non-serializable
            // object throws NotSerializableException, an IOException caught below, so nothing is
            // written.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // SharedPreferences holds only primitives and strings, so the bytes are stored as hex
            // text with two characters per byte.
            String objBase64 = bytesToHexString(baos.toByteArray());
            edit.putString(key, objBase64);
            edit.apply();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.d("保存obj失败");
        }

    }

    /**
     * Encodes each byte as two uppercase hex digits, so the output is twice the input length; null
     * input gives null and an empty array gives "".
     */
    public static String bytesToHexString(byte[] src){
        String stringReturn = null;
        if (src == null)
            return null;
        else if (src.length == 0)
            return "";
        else{
            final StringBuilder stringBuilder = new StringBuilder(src.length);
            for (byte byteChar: src){
                // Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives 255 and
                // "ff" rather than "ffffffff".
                String temp = Integer.toHexString(byteChar & 0xFF);   // 高位的高位去掉
                // Single-digit values get a leading zero so every byte takes exactly two
                // characters: byte 5 becomes "05". StringToBytes relies on this when it pairs
                // digits.
                if (temp.length() < 2)
                    stringBuilder.append(0);
                stringBuilder.append(temp.toUpperCase());
            }
            stringReturn = stringBuilder.toString();
        }
        return stringReturn;
    }

    /**
     * 读取sharedPreference中的object
     */
    public static Object readObject(Context context, String key){
        try {
            SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
            // An absent key, an empty string or a deserialization error all yield null;
            // IOException and ClassNotFoundException are only printed.
            if (sp.contains(key)) {
                String objBase64 = sp.getString(key, "");
                if (TextUtils.isEmpty(objBase64)) {
                    return null;
                }
                // StringToBytes returns null for text of odd length or with non-hex characters.
                byte[] objBytes = StringToBytes(objBase64);
                ByteArrayInputStream bin = new ByteArrayInputStream(objBytes);
                ObjectInputStream ois = new ObjectInputStream(bin);
                // The caller must cast the result to the type that was saved under this key.
                return ois.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes an even-length hex string into bytes. Lower case is accepted because the input is
     * upper-cased and trimmed first; an odd length or any character outside 0-9 and A-F returns
     * null.
     */
    public static byte[] StringToBytes(String src){
        byte[] byteReturn = null;
        src = src.toUpperCase().trim();
        int length = 0;
        if (src.length() % 2 != 0)
            return null;
        else
            length = src.length() / 2;
        byteReturn = new byte[length];

        for (int i = 0; i < src.length(); i+=2){
            int temp = 0;
            // Codes 48-57 are '0'-'9' and 65-70 are 'A'-'F'. Subtracting 55 maps 'A' to 10, so the
            // first character of "C3" gives (67-55)*16 = 192.
            if (src.charAt(i) >= 48 && src.charAt(i) <= 57)
                temp = (src.charAt(i)-48)*16;
            else if(src.charAt(i) >= 65 && src.charAt(i) <= 70)
                temp = (src.charAt(i)-55)*16;
            else
                return null;

            // The second character adds the low nibble: '3' adds 51-48 = 3, giving 195.
            if (src.charAt(i+1) >= 48 && src.charAt(i+1) <= 57)
                temp += (src.charAt(i+1)-48);
            else if(src.charAt(i+1) >= 65 && src.charAt(i+1) <= 70)
                temp  += (src.charAt(i+1)-55);
            else
                return null;
            // The cast keeps the low eight bits, so 195 is stored as byte -61, which
            // bytesToHexString turns back into "C3".
            byteReturn[i/2] = (byte) temp;
        }
        return byteReturn;
    }

	/**
	 * 保存、获取首页应显示的市场
	 */
	public static void saveFirstMarketId(Context context, String fid){
		SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("firstMarket", fid);
        edit.apply();
	}
	public static String getFirstMarketId(Context context){
		SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
		// An empty string means no market has been saved.
		return sp.getString("firstMarket", "");
	}

	/**
	 * 保存、获取市场城市DB的版本号
	 */
	public static void saveCityDBVersion(Context context, int version){
		SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("citydbVersion", version);
        edit.apply();
	}
	public static int getCityDBVersion(Context context){
		SharedPreferences sp = context.getSharedPreferences("Maihaha_SP", 0);
		// Returns 0 until a version has been saved.
		return sp.getInt("citydbVersion", 0);
	}

}
