/*
 * Draws a short string through PawAndroid and checks the byte mask that ShadowEngine recorded. The
 * mask's length must match the size in the first recorded call, and it must be neither blank nor
 * solid.
 */
package android.paw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The engine's text (drawText) under native graphics, which draw text as a device does. A class of
 * its own, without the game Activity: its engine library (JNI) loads into one class loader only,
 * and the other tests' sandbox holds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTextTest {

	@Test
	public void drawTextSendsAMaskWhoseTextPixelsAreOn() {
		ShadowEngine.clear();
		PawAndroid.drawText("OK", 0xffffffff, 12, 100, 20);
		// The first call's text after its first five characters holds the size as WxH, so "64x16"
		// would require a 1024-byte buffer.
		String[] size = ShadowEngine.calls.get(0).substring(5).split("x");
		assertEquals(Integer.parseInt(size[0]) * Integer.parseInt(size[1]), ShadowEngine.textBuffer.length);
		int on = 0;
		for (byte b : ShadowEngine.textBuffer)
			on += b != 0 ? 1 : 0;
		assertTrue(on > 0 && on < ShadowEngine.textBuffer.length);
	}
}
