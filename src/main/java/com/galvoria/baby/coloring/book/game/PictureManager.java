/*
 * Image helpers for the colouring screen, grouped in one class: a resource decoder that samples
 * large drawables down toward screen size, and a breadth-first flood fill. An eraser restores
 * pixels from a backup bitmap inside a circle, and a writer puts a bitmap into a folder on
 * external storage. floodFill and Eraser change the bitmap passed in. Saved pictures get numbered
 * PNG names from the MyDataHolder counter, and the counter advances only after the write and the
 * MediaStore insert both return. Shared pictures always overwrite one JPEG file.
 */
package com.galvoria.baby.coloring.book.game;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PictureManager {

	// Decodes the resource sampled down by powers of two while it stays at least the requested size.
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Starting at 1 means a source no larger than the request is decoded at full size.
		int inSampleSize = 1;
		// Example: a 1200 x 1600 source for a 320 x 470 screen doubles to 2 (600 >= 320, 800 >=
		// 470) but not to 4 (300 < 320), giving a 600 x 800 bitmap.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	// Replaces, in place, the region of targetColor connected to the point with replacementColor.
	public void floodFill(Bitmap bmp, Point pt, int targetColor, int replacementColor) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// Equal colours would leave filled pixels still matching the target, so they would be
		// queued again until the queue overflowed. A start pixel of another colour has nothing to
		// fill. The point must lie inside the bitmap, or getPixel throws.
		if (targetColor == replacementColor || bmp.getPixel(pt.x, pt.y) != targetColor) {
			return;
		}
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);

		// width * height slots suffice because a pixel is recoloured when queued and so can never
		// be queued twice.
		int[] queue = new int[width * height];
		int head = 0;
		int tail = 0;
		queue[tail++] = pt.y * width + pt.x;
		// Recolouring at enqueue time doubles as the visited mark.
		pixels[pt.y * width + pt.x] = replacementColor;
		while (head < tail) {
			int index = queue[head++];
			// Row-major index: with width 300, index 60150 gives x 150, y 200.
			int x = index % width;
			int y = index / width;
			// Edge pixels get -1 instead of index - 1 or index + 1, which would wrap to the
			// neighbouring row. Only four neighbours are followed, so a diagonal gap does not let
			// the fill through.
			int[] neighbours = { x > 0 ? index - 1 : -1, x < width - 1 ? index + 1 : -1,
					y > 0 ? index - width : -1, y < height - 1 ? index + width : -1 };
			for (int next : neighbours) {
				// Only exact colour equality spreads the fill, so any pixel of a slightly
				// different shade acts as a border.
				if (next >= 0 && pixels[next] == targetColor) {
					pixels[next] = replacementColor;
					queue[tail++] = next;
				}
			}
		}
		bmp.setPixels(pixels, 0, width, 0, 0, width, height);
	}

	// Gives back the backup's pixels within the radius of the point.
	public Bitmap Eraser(Bitmap bitmap, Bitmap backup, Point p, int radius) {
		// Loop bounds are clamped to the bitmap; the backup must be at least as large, or its
		// getPixel throws.
		for (int x = Math.max(0, p.x - radius); x <= Math.min(bitmap.getWidth() - 1, p.x + radius); x++) {
			for (int y = Math.max(0, p.y - radius); y <= Math.min(bitmap.getHeight() - 1, p.y + radius); y++) {
				// The boundary counts: with radius 10 at (150, 200), (160, 200) is restored and
				// (162, 200) is not.
				if ((x - p.x) * (x - p.x) + (y - p.y) * (y - p.y) <= radius * radius) {
					bitmap.setPixel(x, y, backup.getPixel(x, y));
				}
			}
		}
		return bitmap;
	}

	/**
	 * Example: folder "ColoringGame" with counter 3 writes ColoringGame/ColoringGame3.png. If
	 * writing or inserting throws, the counter is not increased, so the number is reused.
	 */
	public void ImageSave(ContentResolver mContentResolver, Bitmap mBitmap, String folderName) throws IOException {
		File file = WriteImage(mBitmap, folderName,
				folderName + MyDataHolder.getInstance().getNameCounter() + ".png", Bitmap.CompressFormat.PNG);

		MediaStore.Images.Media.insertImage(mContentResolver, file.getAbsolutePath(), file.getName(), file.getName());
		MyDataHolder.getInstance().increaseNameCounter();
	}

	public File ImageShare(ContentResolver mContentResolver, Bitmap mBitmap, String folderName) throws IOException {
		// The fixed name "share.jpg" means each share overwrites the previous file.
		return WriteImage(mBitmap, folderName, "share.jpg", Bitmap.CompressFormat.JPEG);
	}

	private File WriteImage(Bitmap mBitmap, String folderName, String filename, Bitmap.CompressFormat format)
			throws IOException {
		File myNewFolder = new File(Environment.getExternalStorageDirectory(), folderName);
		// The result of mkdirs is not checked. If a plain file already has the folder's name,
		// opening the stream below throws instead.
		myNewFolder.mkdirs();

		File file = new File(myNewFolder, filename);
		OutputStream fOut = new FileOutputStream(file);
		try {
			// The quality of 85 affects JPEG only, since PNG is lossless. The finally block closes
			// the stream even if compress throws.
			mBitmap.compress(format, 85, fOut);
		} finally {
			fOut.close();
		}
		return file;
	}
}
