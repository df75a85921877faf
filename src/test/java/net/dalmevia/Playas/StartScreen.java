/*
 * Builds the launcher activity through create, start, resume and visible. It then prints each
 * visible TextView's text, with its hint, in view-tree order. Finally it lays the window out at
 * 480×800 pixels and saves it as a PNG under target. Native graphics mode makes Robolectric draw
 * real pixels into the bitmap. StartApp runs this class after starting the servers.
 */
package net.dalmevia.Playas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.dalmevia.Playas.activities.startActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Opens the launcher activity as Android would and shows its first screen (run by StartApp). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

	@Test
	public void show() throws Exception {
		Activity activity = Robolectric.buildActivity(startActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		printTexts(root);
		// The decor view is given exact 480×800 sizes and laid out at the origin before drawing;
		// without measure and layout its size would be zero and nothing would be drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// An invisible or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// The hint is printed in parentheses only when it is set and not empty.
			String hint = tv.getHint() == null ? "" : tv.getHint().toString();
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + tv.getText() + (hint.isEmpty() ? "" : " (" + hint + ")"));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
