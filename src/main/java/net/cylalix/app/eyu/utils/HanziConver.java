package net.cylalix.app.eyu.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.log.Log;

/**
 * Chinese characters to pinyin, from the mapping file res/raw/hanzi_pinyin.txt (one character a line, then its
 * readings, the usual one first).
 */
public class HanziConver {

	private static HanziConver inst;

	private final Map<Character, String> pinyin = new HashMap<Character, String>();

	private HanziConver(Context ctx) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				ctx.getResources().openRawResource(R.raw.hanzi_pinyin), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.trim().split("\\s+");
				if (parts.length > 1) {
					pinyin.put(parts[0].charAt(0), parts[1]);
				}
			}
			reader.close();
		} catch (IOException e) {
			Log.e("读取拼音文件失败: " + e);
		}
	}

	public static synchronized HanziConver getInst(Context ctx) {
		if (inst == null) {
			inst = new HanziConver(ctx.getApplicationContext());
		}
		return inst;
	}

	/**
	 * The pinyin of a text, each character in its usual reading without tones, in [0]; characters the file does
	 * not hold are kept as they are.
	 */
	public String[] getPinYinFromFile(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String py = pinyin.get(c);
			sb.append(py != null ? py : String.valueOf(c));
		}
		return new String[] { sb.toString() };
	}
}
