package com.dalrorel.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public class ZxingGenerator {

	private static final int WHITE = 0xFFFFFFFF;

	public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
		// This hint table is never passed to encode, so the writer's default character set
		// applies.
		Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

		BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight);

		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Array elements start at 0, which is fully transparent, so unset modules stay
		// transparent.
		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// 0x能控制顏色 黑色是0xff000000 白色是 0xffffffff
				if (matrix.get(x, y)) {
					// Set modules become opaque white, which gives a white code on a transparent
					// background rather than the black mentioned in the comment above.
					pixels[y * width + x] = WHITE;
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		// 可在此產生自定義圖 用上面基本圖 畫即可
		return bitmap;
	}
}
