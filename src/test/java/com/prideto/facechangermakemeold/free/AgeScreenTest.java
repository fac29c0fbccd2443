/*
 * Opens AgeActivity the way ImagePickerActivity does, with an image_uri extra, and checks what it
 * builds in its BoothView: the upright, cropped faceimage and four markers. After a six-second
 * load it checks the start button and, when no face is found, a dialog. Photos are drawn here as a
 * red left part and a blue rest, so orientation and crop can be read from pixel colours. Start
 * must leave a 320 px wide AgeActivity.resultImage and open TimerActivity, back must ask first,
 * and a missing file must toast and start nothing.
 */
package com.prideto.facechangermakemeold.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.belrelor.makemeold.free.activity.AgeActivity;
import com.belrelor.makemeold.free.activity.TestMediaProvider;
import com.belrelor.makemeold.free.activity.TimerActivity;
import com.prideto.facechangermakemeold.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The age screen as the picker opens it. Robolectric's FaceDetector finds no face, so the no-face
 * branch runs unless a test shadows the detector. The default screen is 320 px wide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgeScreenTest {

	/** A photo whose left part (up to splitX) is red and the rest blue. */
	private static File photo(String name, int width, int height, int splitX, Bitmap.CompressFormat format)
			throws Exception {
		// Blue fills the whole bitmap first, then red covers x 0 to splitX over the full height.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		canvas.drawRect(0, 0, splitX, height, red);
		// Each call rewrites the named file in the app cache dir.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 100, out);
		}
		return file;
	}

	private static AgeActivity open(String imageUri) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgeActivity.class)
				.putExtra("image_uri", imageUri);
		// visible() attaches the window, so the views are measured and can be drawn.
		return Robolectric.buildActivity(AgeActivity.class, intent).setup().visible().get();
	}

	private static BoothView booth(AgeActivity activity) {
		// The test shares BoothView's package, so it reads faceimage, markers, showPreviewNo and
		// preview_mask directly.
		return (BoothView) activity.findViewById(R.id.age_booth_image);
	}

	private static boolean isRed(int pixel) {
		// Thresholds are used instead of Color.RED, because JPEG and scaling blur the colours near
		// the split.
		return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
	}

	private static void assertMarker(BoothView view, int index, float x, float y) {
		// The tests use the markers in this order: 0 and 1 are the eyes, 2 the mouth and 3 the
		// chin. The 1 px tolerance absorbs float rounding.
		assertEquals("marker " + index + " x", x, view.markers.get(index).x, 1f);
		assertEquals("marker " + index + " y", y, view.markers.get(index).y, 1f);
	}

	@Test
	public void agesAFilePhotoFromUprightToTimer() throws Exception {
		// landscape, camera-style: EXIF 6 says turn it 90 degrees clockwise, so red comes on top
		File file = photo("camera.jpg", 640, 480, 320, Bitmap.CompressFormat.JPEG);
		// saveAttributes rewrites the JPEG with the orientation tag, while the pixels stay
		// landscape.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		// A file: Uri makes AgeActivity read the EXIF tag.
		AgeActivity activity = open(Uri.fromFile(file).toString());
		BoothView view = booth(activity);
		// upright 480 x 640: the crop (rows 0 to 432) is red above row 320 and blue below
		assertEquals(288, view.faceimage.getWidth());
		// x 144 is the middle of the 288 px face; row 100 falls in the red part and row 400 in the
		// blue.
		assertTrue(isRed(view.faceimage.getPixel(144, 100)));
		assertFalse(isRed(view.faceimage.getPixel(144, 400)));
		assertEquals(4, view.markers.size());
		// Start stays hidden until the load finishes.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.start).getVisibility());

		// After six seconds the progress image is hidden, start and the booth are shown, and the
		// no-face dialog is up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_image).getVisibility());
		assertEquals(View.VISIBLE, view.getVisibility());
		AlertDialog noFace = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Face Detected please adjust marker manually",
				shadowOf(noFace).getMessage().toString());
		noFace.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Start ages the face, stores AgeActivity.resultImage and opens TimerActivity.
		activity.findViewById(R.id.start).performClick();
		Bitmap result = AgeActivity.resultImage;
		// The width 320 is the screen width; the height is 345 × 320 / 288 = 383.3, which gives
		// 383 whole pixels.
		assertEquals(320, result.getWidth());
		// the face's top 20% is dropped, leaving 345 of its 432 rows, and 288 px scale to 320
		assertEquals(383, result.getHeight());
		// face_mask's grey oval multiplies the red inside it; the face beside the mask stays
		assertTrue(Color.red(result.getPixel(155, 71)) < 220);
		assertTrue(Color.red(result.getPixel(300, 71)) > 240);
		assertEquals(TimerActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void galleryPhotoTurnsByItsMediaStoreOrientation() throws Exception {
		// TestMediaProvider serves this PNG for any content: Uri and reports orientation 90 from
		// its query.
		TestMediaProvider.register(photo("gallery.png", 640, 480, 320, Bitmap.CompressFormat.PNG), 90);
		AgeActivity activity = open(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7");
		Bitmap face = booth(activity).faceimage;
		// The red-on-top pixels match the EXIF test, so the MediaStore column turns the photo by
		// the same 90 degrees.
		assertTrue(isRed(face.getPixel(144, 100)));
		assertFalse(isRed(face.getPixel(144, 400)));
	}

	/** A wide photo on a 1080 px screen: the eye distance is a fifth of the photo's width. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void noFaceFallbackCropsTheMiddleThreeFifths() throws Exception {
		// The photo is 1080 px wide, so the eye distance is 216 px and the crop, three eye
		// distances, is 648 px wide.
		File file = photo("wide.png", 1080, 1440, 300, Bitmap.CompressFormat.PNG);
		BoothView view = booth(open(Uri.fromFile(file).toString()));
		// crop x 216 to 864 of the photo, scaled 1.5 to 972 px: red up to photo x 300
		assertEquals(972, view.faceimage.getWidth());
		assertTrue(isRed(view.faceimage.getPixel(50, 700)));
		assertFalse(isRed(view.faceimage.getPixel(486, 700)));
		// The marker x in the view is (photo x − 216) × 1.5. Eyes at photo x 432 and 648 therefore
		// give 324 and 648: one eye distance apart, centred on photo x 540.
		assertMarker(view, 0, 324, 540);
		assertMarker(view, 1, 648, 540);
		// The mouth sits 324 view px below the eyes, which is one eye distance. The chin sits
		// 583.2 view px below them, which is 1.8 eye distances.
		assertMarker(view, 2, 486, 864);
		assertMarker(view, 3, 486, 1123.2f);
	}

	/** FaceDetector with one face found in its 480 px copy: midpoint (240, 320), eyes 80 apart. */
	@Implements(FaceDetector.class)
	public static class ShadowOneFace {

		/**
		 * Replacing these two methods makes FaceDetector report one face, whose fields are set
		 * below.
		 */
		@Implementation
		protected int fft_detect(Bitmap bitmap) {
			return 1;
		}

		@Implementation
		protected void fft_get_face(FaceDetector.Face face, int i) {
			// These values are in the 480 px wide copy; the factor 1080 / 480 = 2.25 takes them to
			// the photo values in the test below.
			ReflectionHelpers.setField(face, "mMidPointX", 240f);
			ReflectionHelpers.setField(face, "mMidPointY", 320f);
			ReflectionHelpers.setField(face, "mEyesDist", 80f);
			ReflectionHelpers.setField(face, "mConfidence", 0.9f);
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowOneFace.class)
	public void foundFacePlacesEyesMouthAndChinAroundIt() throws Exception {
		File file = photo("face.png", 1080, 1440, 300, Bitmap.CompressFormat.PNG);
		AgeActivity activity = open(Uri.fromFile(file).toString());
		BoothView view = booth(activity);
		// in photo pixels: midpoint (540, 720), eyes 180 apart; crop from (270, 360), scale 1.8
		assertEquals(1, view.getNoOfFaceDetected());
		// The eyes sit at crop-relative x 180 and 360 and y 360; times 1.8 these give 324, 648 and
		// 648. The mouth and chin sit one and 1.8 eye distances lower, at 972 and 1231.2.
		assertMarker(view, 0, 324, 648);
		assertMarker(view, 1, 648, 648);
		assertMarker(view, 2, 486, 972);
		assertMarker(view, 3, 486, 1231.2f);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		// A found face shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void draggingMovesOnlyTheTouchedMarkerWithALoupe() throws Exception {
		// A 480 px wide photo gives eye markers 96 px apart at y 160 on the default screen.
		File file = photo("drag.png", 480, 640, 240, Bitmap.CompressFormat.PNG);
		AgeActivity activity = open(Uri.fromFile(file).toString());
		BoothView view = booth(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertMarker(view, 0, 96, 160);

		long now = SystemClock.uptimeMillis();
		// The down event lands on marker 0 and is consumed, which picks that marker for the drag.
		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 96, 160, 0)));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 126, 180, 0));
		// The move of (+30, +20) shifts marker 0 alone, and the other markers keep their places.
		assertMarker(view, 0, 126, 180);
		assertMarker(view, 1, 192, 160);
		assertMarker(view, 2, 144, 256);
		assertMarker(view, 3, 144, 332.8f);
		// While dragging, showPreviewNo holds the dragged marker's index and preview_mask holds
		// the loupe image.
		assertEquals(0, view.showPreviewNo);
		assertNotNull(view.preview_mask);
		// the loupe draws above the marker
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		assertEquals(Color.WHITE, screen.getPixel(126, 180 - 32 - 2));

		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 126, 180, 0));
		// Lifting the finger ends the drag and drops the loupe image.
		assertEquals(-1, view.showPreviewNo);
		assertNull(view.preview_mask);

		// both eyes at one x: the mask is 0 px wide, yet the old effect still gives a result
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_DOWN, 192, 160, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 126, 160, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 126, 160, 0));
		assertMarker(view, 1, 126, 160);
		activity.findViewById(R.id.start).performClick();
		assertEquals(320, AgeActivity.resultImage.getWidth());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		AgeActivity activity = open(Uri.fromFile(photo("back.png", 480, 640, 240, Bitmap.CompressFormat.PNG)).toString());
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("All Changes will be lost,do you really want to exit?", shadowOf(dialog).getMessage().toString());
		// The negative button dismisses the dialog and keeps the screen open.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs what the click posted before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		// The positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingPhotoGivesTheToast() {
		// gone.jpg is never written, so this file: Uri points at nothing.
		AgeActivity activity = open(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg")).toString());
		assertEquals("The file doesnot exist on phone. Please download it and then try",
				ShadowToast.getTextOfLatestToast());
		// no photo, nothing to age: start stays on this screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		activity.findViewById(R.id.start).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
