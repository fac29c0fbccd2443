/*
 * Shows a face photo cropped around the face with four draggable markers (two eyes, mouth, chin),
 * then renders an aged version from where those markers sit. setImage runs face detection on a
 * 480-pixel-wide grayscale copy, or guesses a face position when none is found, then crops and
 * scales the face to about 90% of the screen width and places the markers. While oldEffect is
 * false, touches move the markers, a bubble above the touched marker shows the area under it, and
 * faceAngle tracks the eye line. setOldEffect switches onDraw to drawOldEffects, which warps a
 * square on each cheek, scales and places a mask image from the marker geometry, and multiplies it
 * over the face. Marker indices 0 to 3 are read throughout as left eye, right eye, mouth and chin.
 */
package com.prideto.facechangermakemeold.free;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.FaceDetector;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.prideto.facechangermakemeold.R;
import com.belrelor.makemeold.free.activity.AgeActivity;

import java.util.ArrayList;

public class BoothView extends View {

	/**
	 * Filled by setImage in the order left eye, right eye, mouth, chin; other methods index into
	 * it, so four entries must exist before a drag or the aged drawing.
	 */
	ArrayList<Marker> markers = new ArrayList<Marker>();
	/**
	 * Cropped and scaled face; onDraw draws nothing while this is null.
	 */
	public Bitmap faceimage;
	/**
	 * Last touch position; it is moved forward on every move event so markers receive incremental
	 * deltas.
	 */
	float initX, initY;
	/**
	 * Bubble images loaded on touch-down for the touched marker's kind; preview_mask being
	 * non-null is also what lets showPreview draw.
	 */
	Bitmap preview_boundry, previewImage, preview_mask, center_pointer;
	/**
	 * Index of the marker whose bubble is shown, or -1 after a release; as an int field it starts
	 * at 0.
	 */
	int showPreviewNo, peviewY, previewX;
	/**
	 * Eye-line angle in degrees from marker 0 to marker 1, updated on every drag and shared
	 * statically.
	 */
	public static float faceAngle;

	/**
	 * Mutable copy of faceimage that receives the warped cheek squares, with the bounds used when
	 * writing into it.
	 */
	private Bitmap mBitmapRes;
	private int mImageWidth, mImageHeight;

	/** Half the side of the square cut around each cheek */
	private int OFFSET = 50;
	private Bitmap tempBitmap; // used to store square cut part

	/**
	 * Face count from the last setImage; 0 means the marker layout was guessed.
	 */
	int no_of_face_detected;

	public BoothView(Context context) {

		super(context);
		initialise(context);
	}

	public BoothView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise(context);

	}

	public BoothView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialise(context);
	}

	Context context;

	void initialise(Context context) {
		this.context = context;
	}

	@Override
	@SuppressLint("WrongCall")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (faceimage != null) {
			// Editing mode: face, then markers, then the bubble last so no marker covers it.
			if (oldEffect == false) {

				canvas.drawBitmap(faceimage, 0, 0, null);

				for (int i = 0; i < markers.size(); i++) {

					markers.get(i).onDraw(canvas);
				}

				showPreview(canvas);
			}

			else {

				Paint paint = new Paint();
				paint.setARGB(255, 100, 100, 100);
				canvas.drawBitmap(faceimage, 0, 0, paint);

				// Runs on every draw, so the aged image is rebuilt from the current markers each
				// frame.
				drawOldEffects(canvas);
			}
		}
	}

	public int getNoOfFaceDetected() {
		return no_of_face_detected;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {


		boolean handle = false;

		// After setOldEffect, touches return false and the view stops receiving the gesture.
		if (oldEffect == true) {
			handle = false;
		} else {
			switch (event.getAction()) {


				case MotionEvent.ACTION_DOWN:
					initX = event.getX();
					initY = event.getY();

					// If several markers report a touch the last one wins; if none does,
					// showPreviewNo keeps its earlier value.
					for (int i = 0; i < markers.size(); i++) {
						markers.get(i).onActionDown(initX, initY);

						if (markers.get(i).isTouched()) {
							showPreviewNo = i;
						}
					}

					// Picks bubble art by index: 0 and 1 are eyes (circle), 2 the mouth, anything
					// higher the chin. After a release showPreviewNo is -1, which loads nothing,
					// so no bubble appears.
					if (showPreviewNo == 0 || showPreviewNo == 1) {
						preview_boundry = BitmapFactory.decodeResource(context.getResources(),
								R.drawable.preview_circle);
						preview_mask = BitmapFactory.decodeResource(context.getResources(),
								R.drawable.preview_circle_mask);
						center_pointer = BitmapFactory.decodeResource(context.getResources(),
								R.drawable.markers_eye);
					} else if (showPreviewNo > 1) {

						preview_boundry = BitmapFactory.decodeResource(context.getResources(),
								R.drawable.preview_round_rect);
						preview_mask = BitmapFactory.decodeResource(context.getResources(),
								R.drawable.preview_roundrect_mask);

						if (showPreviewNo == 2) {
							center_pointer = BitmapFactory.decodeResource(context.getResources(),
									R.drawable.markers_mouth);
						} else {
							center_pointer = BitmapFactory.decodeResource(context.getResources(),
									R.drawable.markers_chin);
						}
					}

					// Consuming ACTION_DOWN is what makes the view receive the following MOVE and
					// UP events.
					return true;

				case MotionEvent.ACTION_UP:
					for (int i = 0; i < markers.size(); i++) {
						markers.get(i).onActionUp(initX, initY);
					}
					// Clearing preview_mask alone is enough to stop showPreview drawing.
					showPreviewNo = -1;
					preview_boundry = null;
					preview_mask = null;
					invalidate();
					break;

				case MotionEvent.ACTION_MOVE:
					for (int i = 0; i < markers.size(); i++) {
						// Deltas are relative to the previous event, not the gesture start,
						// because initX and initY are updated just below.
						markers.get(i).onActionMove(event.getX() - initX, event.getY() - initY);
					}

					initX = event.getX();
					initY = event.getY();

					// Needs markers 0 and 1, so setImage must have run before a drag.
					faceAngle = rotation(markers.get(0).x, markers.get(0).y, markers.get(1).x,
							markers.get(1).y);

					Log.d("rotation", "face Angle " + faceAngle);

					invalidate();
					break;


				default:
					break;
			}
			handle = super.onTouchEvent(event);
		}

		return handle;

	}

	/**
	 * atan2 gives degrees in (-180, 180]; with screen y pointing down, eyes at (100, 200) and
	 * (200, 300) give 45, a line tilting down to the right.
	 */
	private float rotation(float initX, float initY, float finalX, float finalY) {

		double angle = Math.atan2(finalY - initY, finalX - initX);

		Log.d("angle", "angle " + Math.toDegrees(angle));
		return (float) Math.toDegrees(angle);

	}

	/**
	 * Builds a bubble the size of preview_mask, fills it with the unscaled face pixels around the
	 * active marker clipped to the mask shape, frames it, and draws it above the marker.
	 */
	void showPreview(Canvas canvas) {

		if (showPreviewNo != -1 && preview_mask != null) {

			float px = markers.get(showPreviewNo).getPositionX();
			float py = markers.get(showPreviewNo).getPositionY();

			Bitmap previewBitmap = Bitmap.createBitmap(preview_mask.getWidth(), preview_mask.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas comboImage = new Canvas(previewBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			comboImage.drawBitmap(preview_mask, 0, 0, null);
			// SRC_IN keeps face pixels only where the mask already drawn is opaque.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			// Top-left of a mask-sized window centred on the marker, clamped at 0; width and
			// height are trimmed where the window runs past the right or bottom edge.
			int x, y, h, w;
			x = 0;
			y = 0;
			h = preview_mask.getHeight();
			w = preview_mask.getWidth();
			if ((int) (px - preview_mask.getWidth() / 2.0f) > 0) {
				x = (int) (px - preview_mask.getWidth() / 2.0f);
			}
			if ((int) (py - preview_mask.getHeight() / 2.0f) > 0) {
				y = (int) (py - preview_mask.getHeight() / 2.0f);
			}
			if (x + preview_mask.getWidth() > faceimage.getWidth()) {
				w = faceimage.getWidth() - x;
			}
			if (y + preview_mask.getHeight() > faceimage.getHeight()) {
				h = faceimage.getHeight() - y;
			}


			Log.i("rob", "x:" + x + ",y:" + y + ",height:" + h + ",width:" + w);


			// Window starts right of the image's left edge: copy it unshifted.
			if (px - preview_mask.getWidth() / 2.0f > 0) {

				if (x > 0 && x < faceimage.getWidth() && y > 0 && y < faceimage.getHeight()) {
					comboImage.drawBitmap(Bitmap.createBitmap(faceimage, x, y, w, h), 0, 0, paint);
				}

			} else {

				// Marker near the left edge: copy a strip mask/2 + px wide from x 0 and shift it
				// right by mask/2 - px, so the marker stays at the bubble centre. With a 200 px
				// mask and px 60, the strip is 160 px wide and drawn at x 40.
				if (x >= 0 && x + (int) (preview_mask.getWidth() / 2.0f + px) < faceimage.getWidth() && y > 0
						&& y < faceimage.getHeight()) {

					comboImage.drawBitmap(
							Bitmap.createBitmap(faceimage, x, y, (int) (preview_mask.getWidth() / 2.0f + px), h),
							(int) (preview_mask.getWidth() / 2.0f - px), 0, paint);

				}
			}
			// Frame and centre pointer go on after the face so they sit on top.
			comboImage.drawBitmap(preview_boundry, 0, 0, null);
			comboImage.drawBitmap(center_pointer,
					(preview_boundry.getWidth() - center_pointer.getWidth()) / 2.0f,
					(preview_boundry.getHeight() - center_pointer.getHeight()) / 2.0f, null);
			// Centred horizontally on the marker and lifted by the bubble's height plus the
			// marker's height, so it sits wholly above the marker.
			canvas.drawBitmap(previewBitmap, px - preview_mask.getWidth() / 2.0f,
					py - preview_mask.getHeight() - markers.get(showPreviewNo).getHeight(), null);

		}

	}

	/**
	 * Desaturates into an RGB_565 bitmap, the pixel format android.media.FaceDetector requires.
	 */
	public Bitmap toGrayscale(Bitmap bmpOriginal) {
		int bmpwidth = bmpOriginal.getWidth();
		int bmpheight = bmpOriginal.getHeight();
		Bitmap bmpGrayscale = Bitmap.createBitmap(bmpwidth, bmpheight, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	/**
	 * Detection runs on a copy scaled to WIDTH pixels wide, so a 1440 px photo gives dim 1/3.
	 * Midpoint and eye gap are divided by dim to return to the original's coordinates, and the
	 * crop is taken from the original bmp.
	 */
	public void setImage(Bitmap bmp) {
		float dim = (float) WIDTH / bmp.getWidth();

		Bitmap bmpScaled = scaleBitmap(bmp, dim);

		Bitmap bmpFD = toGrayscale(bmpScaled);

		Log.i("rob", "bmpFD:" + bmpFD);

		Log.i("rob", "image width:" + bmp.getWidth());
		Log.i("rob", "bmpBD width:" + bmpFD.getWidth());


		FaceDetector.Face[] fullResults = new FaceDetector.Face[1];
		// Asks for at most one face; only fullResults[0] is read.
		FaceDetector fd = new FaceDetector(bmpFD.getWidth(), bmpFD.getHeight(), 1);
		int count = fd.findFaces(bmpFD, fullResults);

		System.gc();

		Log.d("AB", "No. of facedetected " + count);

		no_of_face_detected = count;

		if (count > 0) {

			FaceDetector.Face face = fullResults[0];
			PointF mid = new PointF();

			face.getMidPoint(mid);

			// With dim 1/3, a detected gap of 60 px becomes 180 px in the original.
			float mEyesDistance = face.eyesDistance() / dim;


			Log.d("AB", "eye distance " + mEyesDistance);
			Log.d("AB", "face confidence  " + face.confidence());

			float faceMidX = mid.x / dim;
			float faceMidY = mid.y / dim;

			Matrix matrix = new Matrix();

			// Scales a crop three gaps wide to 90% of the screen: screen 1080 and gap 180 give 0.9
			// * 1080 / 540 = 1.8.
			float scalew = ((float) ((0.90 * AgeActivity.screenWidth) / (mEyesDistance * 3)));

			matrix.setScale(scalew, scalew);

			Log.d("AB", "scale  " + scalew);
			int facex = 0;
			int facey = 0;
			int facew = 0;
			int faceh = 0;



			// The crop box spans 1.5 gaps left of and 2 gaps above the midpoint, 3 gaps wide and
			// 4.5 tall, clamped at the top-left and trimmed at the right and bottom edges of bmp.
			if ((int) (faceMidX - 1.5 * mEyesDistance) > 0) {
				facex = (int) (faceMidX - 1.5 * mEyesDistance);
			}
			if ((int) (faceMidY - 2 * mEyesDistance) > 0) {
				facey = (int) (faceMidY - 2 * mEyesDistance);
			}

			if ((int) (facex + (3 * mEyesDistance)) > bmp.getWidth()) {
				facew = bmp.getWidth() - facex;
			} else {
				facew = (int) ((3 * mEyesDistance));
			}
			if ((int) (facey + (4.5 * mEyesDistance)) > bmp.getHeight()) {
				faceh = bmp.getHeight() - facey;
			} else {
				faceh = (int) (4.5 * mEyesDistance);
			}

			// The matrix scales while cropping, so faceimage is in screen-sized pixels and marker
			// positions must use the same scalew.
			faceimage = Bitmap.createBitmap(bmp, facex, facey, facew, faceh, matrix, true);

			Log.i("rob", "faceImage >0 width:" + faceimage.getWidth());
			Log.i("rob", "faceImage >0:" + faceimage);

			// Eyes sit half a gap either side of the midpoint, the mouth one gap below and the
			// chin 1.8 gaps below, each shifted to the crop origin and multiplied by scalew.
			// Markers are appended, so a second call keeps the first four at indices 0 to 3.
			markers.add(new Marker(((faceMidX - facex - mEyesDistance / 2) * scalew),
					((faceMidY - facey) * scalew), AgeActivity.screenWidth / 20.0f, Marker.CATEGORY_EYE));
			markers.add(new Marker(((faceMidX - facex + mEyesDistance / 2) * scalew),
					((faceMidY - facey) * scalew), AgeActivity.screenWidth / 20.0f, Marker.CATEGORY_EYE));

			markers.add(new Marker(((faceMidX - facex) * scalew), ((faceMidY - facey + mEyesDistance) * scalew),
					BitmapFactory.decodeResource(getResources(), R.drawable.markers_mouth), Marker.CATEGORY_MOUTH));
			markers.add(new Marker(((faceMidX - facex) * scalew),
					((faceMidY - facey + 1.8f * mEyesDistance) * scalew),
					BitmapFactory.decodeResource(getResources(), R.drawable.markers_chin), Marker.CATEGORY_CHIN));

		} else {

			// No face found: assume a face centred in the upper part of the image

			float faceMidX = (bmpFD.getWidth() / 2.0f);
			float faceMidY = (bmpFD.getHeight() / 4.0f);

			// Gap of one fifth of the width: on a 480 px copy with dim 1/3 that is 96, or 288 px
			// in the original.
			float mEyesDistance = (bmpFD.getWidth() / 5.0f);

			// Converted back like the detected values, so the crop and marker math below is shared
			// with the detected case.
			faceMidX = faceMidX / dim;
			faceMidY = faceMidY / dim;
			mEyesDistance = mEyesDistance / dim;

			Matrix matrix = new Matrix();

			float scalew = ((float) ((0.90 * AgeActivity.screenWidth) / (mEyesDistance * 3)));

			matrix.setScale(scalew, scalew);

			Log.d("AB", "scale  " + scalew);



			int facex = 0;
			int facey = 0;

			int facew = 0;
			int faceh = 0;


			if ((int) (faceMidX - 1.5 * mEyesDistance) > 0) {
				facex = (int) (faceMidX - 1.5 * mEyesDistance);
			}
			if ((int) (faceMidY - 2 * mEyesDistance) > 0) {
				facey = (int) (faceMidY - 2 * mEyesDistance);
			}

			if ((int) (facex + (3 * mEyesDistance)) > bmp.getWidth()) {
				facew = bmp.getWidth() - facex;
			} else {
				facew = (int) ((3 * mEyesDistance));
			}
			if ((int) (facey + (4.5 * mEyesDistance)) > bmp.getHeight()) {
				faceh = bmp.getHeight() - facey;
			} else {
				faceh = (int) (4.5 * mEyesDistance);
			}


			Log.i("rob", "x:" + facex + ",y:" + facey + ",height:" + faceh + ",width:" + facew);


			faceimage = Bitmap.createBitmap(bmp, facex, facey, facew, faceh, matrix, true);

			Log.i("rob", "faceImage  no face:" + faceimage + "screenwidth:" + AgeActivity.screenWidth);
			Log.i("rob", "faceImage no face width:" + faceimage.getWidth());


			markers.add(new Marker(((faceMidX - facex - mEyesDistance / 2) * scalew),
					((faceMidY - facey) * scalew), AgeActivity.screenWidth / 20.0f, Marker.CATEGORY_EYE)); // Lefteye
			markers.add(new Marker(((faceMidX - facex + mEyesDistance / 2) * scalew),
					((faceMidY - facey) * scalew), AgeActivity.screenWidth / 20.0f, Marker.CATEGORY_EYE)); // righteye
			markers.add(new Marker(((faceMidX - facex) * scalew), ((faceMidY - facey + (mEyesDistance)) * scalew),
					BitmapFactory.decodeResource(getResources(), R.drawable.markers_mouth), Marker.CATEGORY_MOUTH));
			markers.add(new Marker(((faceMidX - facex) * scalew),
					((faceMidY - facey + (1.8f * mEyesDistance)) * scalew),
					BitmapFactory.decodeResource(getResources(), R.drawable.markers_chin), Marker.CATEGORY_CHIN));

		}

	}

	void setMarker() {

		Bitmap bmpFD = toGrayscale(faceimage);

		FaceDetector.Face[] fullResults = new FaceDetector.Face[1];
		FaceDetector fd = new FaceDetector(bmpFD.getWidth(), bmpFD.getHeight(), 1);
		int count = fd.findFaces(bmpFD, fullResults);
		Log.d("AB", "No. of facedetected " + count);

		if (count > 0) {
			Log.d("AB", "Face Count 0");

			FaceDetector.Face face = fullResults[0];
			PointF mid = new PointF();

			face.getMidPoint(mid);
			float mEyesDistance = face.eyesDistance();

		}

	}

	/**
	 * Warps the cheeks when the markers form a plausible face, draws the result, then multiplies a
	 * white layer carrying the scaled mask over it.
	 */
	void drawOldEffects(Canvas canvas) {

		float px, py;

		// Eye midpoint; only its y is used, for the eye-to-mouth drop, before px and py are reused
		// for the mask position.
		px = (markers.get(1).getPositionX() + markers.get(0).getPositionX()) / 2;
		py = (markers.get(1).getPositionY() + markers.get(0).getPositionY()) / 2;

		float mouthY = markers.get(2).getPositionY();

		float scale_factor1, scale_factor2;
		// abs keeps the scales positive when the eyes are swapped. The mask keeps at least 1 px
		// each way, as createScaledBitmap throws for 0 px (eyes at one x, or mouth level with them).
		scale_factor1 = Math.abs(((markers.get(1).getPositionX() - markers.get(0).getPositionX()) / 189f));
		// Example: eyes 378 px apart give scale_factor1 2.0, and a 300 px drop to the mouth gives
		// scale_factor2 1.5.
		scale_factor2 = Math.abs(((mouthY - py) / 200f));

		Log.d("check", "mask scale x " + scale_factor1 + " y " + scale_factor2);

		Bitmap old_mask_img = BitmapFactory.decodeResource(this.getResources(), R.drawable.face_mask);

		// now scale the mask by the measured face proportions

		int mask_width = Math.max(1, (int) (old_mask_img.getWidth() * (scale_factor1)));
		int mask_height = Math.max(1, (int) (old_mask_img.getHeight() * (scale_factor2)));

		Bitmap mask_img = Bitmap.createScaledBitmap(old_mask_img, mask_width, mask_height, true);

		// Layer the size of faceimage, so it lines up with the face when drawn at the origin.
		Bitmap img = Bitmap.createBitmap(faceimage.getWidth(), faceimage.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas comboImage = new Canvas(img);
		// White around the mask: MULTIPLY keeps Sa * Da, so a transparent layer there would erase
		// the face outside the mask.
		comboImage.drawColor(Color.WHITE);

		// offset of the mask's eye position relative to its top-left corner
		float HD_offset_x = 151.0f;
		float HD_offset_y = 415.0f;

		// Anchors on whichever eye is further left, so swapped markers still place the mask.
		// Example: eye at (300, 400) with factors 1.0 and 1.2 puts the mask at (149, -98), partly
		// above the layer.
		if (markers.get(0).getPositionX() < markers.get(1).getPositionX()) {
			px = markers.get(0).getPositionX();
			py = markers.get(0).getPositionY();

			px = px - HD_offset_x * scale_factor1;
			py = py - HD_offset_y * scale_factor2;

		} else {
			px = markers.get(1).getPositionX();
			py = markers.get(1).getPositionY();
			px = px - HD_offset_x * scale_factor1;
			py = py - HD_offset_y * scale_factor2;

		}

		comboImage.drawBitmap(mask_img, (int) px, (int) py, null);

		// 33 dp in pixels: 99 px at density 3, giving squares 198 px wide.
		OFFSET = (int) getPixel(33.0f);

		//////// cut part

		mImageHeight = faceimage.getHeight();
		mImageWidth = faceimage.getWidth();

		// copy(..., true) gives the mutable bitmap that setPixel needs, leaving faceimage
		// untouched.
		mBitmapRes = faceimage.copy(Bitmap.Config.ARGB_8888, true);

		// Squares are centred vertically halfway between mouth and chin, and horizontally 20 px
		// outside each eye, at left eye x - 20 and right eye x + 20.
		int face_height_divide_by_two = (int) ((markers.get(3).y - markers.get(2).y) / 2);

		int cut_start_x = (int) markers.get(0).x - 20 - OFFSET;
		int cut_start_y = (int) (markers.get(2).y + face_height_divide_by_two - OFFSET);
		int cut_end_x = (int) markers.get(1).x + 20 - OFFSET;
		int cut_end_y = (int) (markers.get(2).y + face_height_divide_by_two - OFFSET);

		// Warps only when the eyes run left to right, the chin is below the mouth and both eyes
		// are above it; otherwise the unwarped face is drawn, still under the mask.
		if (markers.get(0).x < markers.get(1).x && markers.get(2).y < markers.get(3).y && // chin y is greater than mouth y
				markers.get(0).y < markers.get(2).y && // left eye y < mouth y
				markers.get(1).y < markers.get(2).y) // Right eye y < Mouth y
		{

			/**
			 * FOR LEFT EYE part
			 */
			// crop here

			if (cut_start_x > 0 && cut_start_y > 0 &&
					faceimage.getHeight() - OFFSET*2 > cut_start_y && faceimage.getWidth() - OFFSET*2 > cut_start_x) {

				// The bounds test above keeps the whole square inside faceimage, as createBitmap
				// requires.
				tempBitmap = Bitmap.createBitmap(faceimage, cut_start_x, cut_start_y, OFFSET*2, OFFSET*2);

				// EXCON algorithm applied on crop part of image

				tempBitmap = flip(tempBitmap);

				// exconBitmapLeft reads the tempBitmap field, so the flipped square is stored
				// there first. Mirroring before and after turns the warp's pull toward the
				// top-left into a pull toward the top-right, toward the middle of the face.
				tempBitmap = exconBitmapLeft(0, 0);
				tempBitmap = flip(tempBitmap);

				// Writes the warped square back pixel by pixel at the place it was cut from.
				for (int x = cut_start_x; x < cut_start_x + OFFSET*2; x++) {
					for (int y = cut_start_y; y < cut_start_y + OFFSET*2; y++) {
						if (y < mImageHeight && y > 0 && x < mImageWidth && x > 0) {

							mBitmapRes.setPixel(x, y,
									tempBitmap.getPixel(x - cut_start_x, y - cut_start_y));
						}
					}
				}
			}

			// ***************************** FOR RIGHT EYE *****************************
			// crop here

			if (cut_end_x > 0 && cut_end_y > 0 &&
					faceimage.getHeight() - OFFSET*2 > cut_end_y && faceimage.getWidth() - OFFSET*2 > cut_end_x) {

				// The right cheek is warped unmirrored, so its pull toward the top-left also
				// points to the middle of the face.
				tempBitmap = Bitmap.createBitmap(faceimage, cut_end_x, cut_end_y, OFFSET*2, OFFSET*2);

				// EXCON algorithm applied on crop part of image
				tempBitmap = exconBitmapLeft(0, 0);

				for (int x = cut_end_x; x < cut_end_x + OFFSET*2; x++) {
					for (int y = cut_end_y; y < cut_end_y + OFFSET*2; y++) {
						if (y < mImageHeight && y > 0 && x < mImageWidth && x > 0) {

							mBitmapRes.setPixel(x, y,
									tempBitmap.getPixel(x - cut_end_x, y - cut_end_y));
						}
					}
				}

			}

			canvas.drawBitmap(mBitmapRes, 0, 0, null);

			Log.i("mask", "original img w:" + mBitmapRes.getWidth() + ",h:" + mBitmapRes.getHeight());

		} else {
			canvas.drawBitmap(this.faceimage, 0, 0, null);
			Log.i("mask", "original img w:" + this.faceimage.getWidth() + ",h:" + this.faceimage.getHeight());

		}

		Paint paint = new Paint();
		// MULTIPLY blends the layer with what is already on the view's canvas, so the mask darkens
		// the face rather than replacing it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		canvas.drawBitmap(img, 0, 0, paint);

		Log.i("mask", "mask w:" + mask_img.getWidth() + ",h:" + mask_img.getHeight());
		Log.i("mask", "canvas draw  x:"
				+ (markers.get(0).x - (float) (145.0 * (float) (mask_img.getWidth() / 477.0)))
				+ ",y:"
				+ (markers.get(0).y - (float) (264.0 * (float) (mask_img.getHeight() / 572.0))));
		Log.i("mask", "robin logic:"
				+ (float) (145.0 * (float) (mask_img.getWidth() / 477.0)));
		Log.i("mask", "eye pos  x:" + markers.get(0).x + ",y:" + markers.get(0).y);

	}

	/**
	 * From then on onDraw renders the aged face each frame and onTouchEvent ignores touches, while
	 * oldEffect stays true.
	 */
	public void setOldEffect() {
		oldEffect = true;
		invalidate();
	}

	boolean oldEffect;
	/**
	 * Width in pixels of the copy that face detection runs on.
	 */
	private static final int WIDTH = 480;

	/**
	 * Uniform scale with filtering; f above 1 enlarges.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, float f) {
		Matrix mat = new Matrix();
		mat.setScale(f, f);

		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat,
				true);

		return resizedBitmap;
	}

	/**
	 * Converts dp to px for this display; the cast truncates, so 33 dp at density 2.625 gives 86,
	 * not 86.6.
	 */
	public int getPixel(float dp) {
		Resources r = context.getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return px;
	}

	/**
	 * Mirrors horizontally; createBitmap moves the mirrored result back into positive coordinates
	 * at the same size as d.
	 */
	Bitmap flip(Bitmap d) {
		Matrix m = new Matrix();
		m.preScale(-1, 1);
		Bitmap dst = Bitmap.createBitmap(d, 0, 0, d.getWidth(), d.getHeight(), m, false);
		return dst;
	}

	// Warps the (2*OFFSET)x(2*OFFSET) square held in tempBitmap with a sine-shaped displacement
	private Bitmap exconBitmapLeft(int startX, int startY) {
		// Each target pixel at offset (dx, dy) from the corner reads the source at (srcX - f*dx,
		// srcY - f*dy), where f = sin(pi*dx/(2*OFFSET)) * sin(pi*dy/(2*OFFSET)) / 4, with 3.14 for
		// pi. f is 0 along the top and left edges and reaches 0.25 at the centre: with OFFSET 50,
		// pixel (50, 50) reads (37, 37).
		int xPos = -1, yPos = -1;
		// Reads from the unchanged tempBitmap and writes to this copy, so moved pixels are never
		// sampled again; a pixel whose source falls outside the square keeps its own value.
		Bitmap exconBitmap = tempBitmap.copy(Bitmap.Config.ARGB_8888, true);

		for (int srcX = startX; srcX < startX + OFFSET*2; srcX++) {
			for (int srcY = startY; srcY < startY + OFFSET*2; srcY++) {

				float difference_to_subtract_x = ((srcX - startX));
				float difference_to_subtract_y = ((srcY - startY));

				float factor_x = (float) (Math.sin(3.14f * ((difference_to_subtract_x * 90.0f) * 2) / (OFFSET * 2 * 180))
						* Math.sin(3.14 * ((difference_to_subtract_y * 90.0f) * 2) / (OFFSET * 2 * 180))) / 4.0f;

				xPos = (int) (srcX - (factor_x * difference_to_subtract_x));
				yPos = (int) (srcY - (factor_x * difference_to_subtract_y));

				if (xPos < OFFSET*2 && yPos < OFFSET*2 &&
						yPos >= 0 && xPos >= 0) {
					Log.i("old", "in if xPos:" + xPos);

					exconBitmap.setPixel(srcX, srcY, tempBitmap.getPixel(xPos, yPos));
				}
			}
		}

		return exconBitmap;
	}

	private Bitmap setMask(Bitmap faceimage2, Bitmap maskImage) {

		Canvas canvas = new Canvas(faceimage2);

		canvas.drawBitmap(mBitmapRes, 0, 0, new Paint());

		// Switch to MULTIPLY (source, destination) = source * destination
		Paint paintOver = new Paint();
		paintOver.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

		// Draw the mask image on this with MULTIPLY
		canvas.drawBitmap(maskImage, new Matrix(), paintOver);

		return faceimage2;
	}

}
