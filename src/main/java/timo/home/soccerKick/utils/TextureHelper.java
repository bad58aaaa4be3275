package timo.home.soccerKick.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image from the app's assets as an OpenGL texture.
 */
public class TextureHelper {

	/**
	 * Decodes the asset's image and uploads it the way TextBitmap.loadTexture does.
	 * @return id of the loaded texture.
	 */
	public static int loadAssetTexture(AssetManager am, String path) throws IOException {
		final int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		// Texture name 0 is reserved, so a 0 here means no name was generated.
		if (textureHandle[0] == 0) {
			throw new RuntimeException("Error loading texture.");
		}
		InputStream in = am.open(path);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
		// NEAREST needs no mipmaps. Only level 0 is uploaded, so a mipmap min filter would leave
		// the texture incomplete.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		// This uploads into whichever texture is bound, which is why the bind comes first.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// Once the pixels are in GL, the bitmap's memory can be freed.
		bitmap.recycle();
		return textureHandle[0];
	}
}
