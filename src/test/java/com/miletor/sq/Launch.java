package com.miletor.sq;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miletor.content.ContentServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README "Start"): opens the launcher activity under Robolectric, prints the
 * texts shown on screen and writes a screenshot PNG to the path given as the first argument.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	public static void main(String[] args) throws Exception {
		// the test runs in Robolectric's own class loader: hand the path over as a property
		System.setProperty("launch.screenshot", args.length > 0 ? args[0] : "launch.png");
		// the content stand-in, named before the app's classes load there (Constants reads it once)
		ContentServer content = new ContentServer(new File("stubs/content"), new File("src/main/assets/sql"));
		content.start();
		System.setProperty("sq.content.url", content.getBaseUrl());
		// JUnitCore runs this class under its RobolectricTestRunner, so open() runs inside the
		// emulated app.
		Result result = new JUnitCore().run(Launch.class);
		content.stop();
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The exit status is 1 on any failure, so a calling script can tell.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void open() throws Exception {
		FiftyLanguagesActivity activity = Robolectric.buildActivity(FiftyLanguagesActivity.class).setup().get();
		// Runs the work posted during setup, so layout and texts are final before reading and
		// drawing.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		for (String text : shownTexts(root)) {
			System.out.println(text);
		}
		// The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String path = System.getProperty("launch.screenshot", "launch.png");
		try (OutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + path);
	}

	/**
	 * The non-empty texts of the text views shown under view, in drawing order.
	 */
	static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<String>();
		// isShown also checks the ancestors, so a hidden view ends the walk for its whole subtree.
		if (!view.isShown()) {
			return texts;
		}
		// Text views with empty text are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
