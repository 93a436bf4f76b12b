package com.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

public class ImageUtils {

	/**
	 * 원본 비트맵의 리싸이징된 비트맵
	 */
	public static final Bitmap getResizeImage(final Bitmap source, final int width, final int height) {
		// Width and height are kept at 1 or more, because createScaledBitmap rejects sizes of zero
		// or below.
		return Bitmap.createScaledBitmap(source, Math.max(1, width), Math.max(1, height), false);
	}
	
	/**
	 * 원본 비트맵의 가로, 세로 길이가 각각 width, height 이상이 되도록 리싸이징한다. 
	 */
	public static final Bitmap getMinimumSizedImage(final Bitmap source, final int width, final int height) {

		final int sourceWidth =  source.getWidth();
		final int sourceHeight = source.getHeight();
		// Each side only grows: a 100x300 source with targets of 200x200 becomes 200x300.
		final int targetWidth = Math.max(sourceWidth, width);
		final int targetHeight = Math.max(sourceHeight, height);
		
		// If no side needs to grow, the source itself is returned rather than a copy.
		if (targetWidth == sourceWidth && targetHeight == sourceHeight) {
			return source;
		}
		
		return Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
	}

	/**
	 * 파일에서 이미지를 로드하여 인수 이미지뷰에 set한다.
	 * @throws Exception 파일이 없거나 디코딩에 실패한 경우
	 */
	public static void setBitmap(ImageView imageView, File file, int ensureSize) throws Exception {
		
		if(!file.exists()){
			throw new Exception("NOT EXIST:"+file.getAbsolutePath());
		}
		
		Bitmap tempImage = BitmapFactory.decodeFile(file.getAbsolutePath());
		//로드에 실패한 경우
		if(tempImage == null){
			throw new Exception("NULL:"+file.getAbsolutePath());
		}
		//작으면 크게 녕큰다..
		if(tempImage.getWidth() < ensureSize
				|| tempImage.getHeight() < ensureSize) {
			tempImage = getMinimumSizedImage(tempImage, ensureSize, ensureSize);
		}
		
		imageView.setImageBitmap(tempImage);

	}
	
	public static Bitmap getBitmap(File file, int ensureSize) throws Exception {
		if(!file.exists()){
			throw new Exception("NOT EXIST:"+file.getAbsolutePath());
		}

		// decodeFile returns null for unreadable data, which is why the check below throws.
		Bitmap tempImage = BitmapFactory.decodeFile(file.getAbsolutePath());
		//로드에 실패한 경우
		if(tempImage == null){
			throw new Exception("NULL:"+file.getAbsolutePath());
		}
		//작으면 크게 녕큰다..
		if(tempImage.getWidth() < ensureSize
				|| tempImage.getHeight() < ensureSize) {
			tempImage = getMinimumSizedImage(tempImage, ensureSize, ensureSize);
		}
		
		return tempImage;
	}

}
