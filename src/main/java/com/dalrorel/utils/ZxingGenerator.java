/*
 * Renders text as a square black-and-white QR code bitmap. ZXing encodes the string into a bit
 * matrix with UTF-8 as the character set, and each set module becomes a black pixel and each clear
 * one a white pixel. The pixels are then copied into an ARGB_8888 bitmap.
 */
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
	private static final int BLACK = 0xFF000000;

	public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
		Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

		BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hst);

		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// The pixel array is row-major: pixel (x, y) sits at y * width + x, which matches the
		// stride of width passed to setPixels.
		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// 0x能控制顏色 黑色是0xff000000 白色是 0xffffffff
				pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		// 可在此產生自定義圖 用上面基本圖 畫即可
		return bitmap;
	}
}
