package timo.home.soccerKick.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Class for putting in a String on a Bitmap for display in OpenGL. 
 * It will get the text and write it to the texture.
 */
public class TextBitmap {

	/**
	 * Produces an id of the loaded texture.
	 * @return id of the loaded texture.
	 */
	public static int loadTexture(Context context, String text) {
		final int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		// A zero handle means no texture was generated; it then falls through to the exception
		// below.
		if (textureHandle[0] != 0) {
			Bitmap bitmap = getTextBitmap(text);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
			// The texture is uploaded before recycle, which must come after the upload since the
			// bitmap is unusable afterwards.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
		if (textureHandle[0] == 0) {
			throw new RuntimeException("Error loading texture.");
		}
		return textureHandle[0];
	}
	
	/**
	 * Updates the texture this class is generating to reflect any new text used in the string
	 * @param textureId Location for the texture this class is bound to
	 * @param text String that this class will show
	 */
	public static void updateBitmap(String text, int textureId) {
		// Binding first is required so texImage2D replaces the image of this texture and not
		// whatever was bound before.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		Bitmap bitmap = getTextBitmap(text);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}
	
	/**
	 * Generates a bitmap with the text centred that can be used as a texture
	 */
	private static Bitmap getTextBitmap(String text) {
		// 128x64 bitmap
		Bitmap newBit = Bitmap.createBitmap(128, 64, Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(newBit);
		// make BG black
		can.drawColor(Color.BLACK);
		// Set text properties
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(50);
		paint.setAntiAlias(true);
		// Ascent is negative, so subtracting half of descent+ascent moves the baseline down to
		// centre the glyphs vertically in the 64 pixel height.
		can.drawText(text, can.getWidth()/2.0f, can.getHeight()/2f-(paint.descent() + paint.ascent()) / 2, paint);
		return newBit;
	}
}
