/*
 * Draws one bitmap as a textured quad with OpenGL ES 1.x. The texture is created lazily on the
 * first draw, so drawing must happen on the thread owning the GL context. clear deletes it, and a
 * later draw uploads the bitmap again. Direct, native-order buffers hold the coordinates and are
 * reused on every draw.
 */
package info.selnorex.input;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class ControlTexture2D {

	private Bitmap mBitmap;
	private int mTextureId = 0;
	/**
	 * Four corners of three floats each, rewritten on every draw.
	 */
	private FloatBuffer mVertices = newFloatBuffer(12);
	private FloatBuffer mTexCoords = newFloatBuffer(8);

	public ControlTexture2D(String name, Bitmap bitmap) {
		mBitmap = bitmap;
		// the bitmap's top row is the texture's first row
		mTexCoords.put(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 }).position(0);
	}

	private static FloatBuffer newFloatBuffer(int size) {
		return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	// Draws the bitmap as a quad whose lower-left corner is (x, y)
	public void drawAtPoint(GL11 gl, float x, float y, float z, float width, float height) {
		if (mBitmap == null) {
			return;
		}
		// Zero means no texture yet; glGenTextures never hands out name 0.
		if (mTextureId == 0) {
			int[] textures = new int[1];
			gl.glGenTextures(1, textures, 0);
			mTextureId = textures[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
		// Corners run lower-left, lower-right, upper-left, upper-right, the order a triangle strip
		// needs to form two triangles.
		mVertices.put(new float[] { x, y, z, x + width, y, z, x, y + height, z, x + width, y + height, z })
				.position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	public void clear(GL10 gl) {
		if (mTextureId != 0) {
			gl.glDeleteTextures(1, new int[] { mTextureId }, 0);
			mTextureId = 0;
		}
	}
}
