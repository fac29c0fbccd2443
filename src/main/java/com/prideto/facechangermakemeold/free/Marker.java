package com.prideto.facechangermakemeold.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

/**
 * This class represent a marker on the canvas.
 *
 */
class Marker 
{
	public static final int CATEGORY_EYE = 1;
	public static final int CATEGORY_MOUTH = 2;
	public static final int CATEGORY_CHIN = 3;
	
	/**
	 * horizontal position of the marker center in pixels
	 */
	float x;
	
	/**
	 * vertical position of the marker center in pixels
	 */
	float y;
	
	/**
	 * category defines the type of marker
	 * Can be left, right eye or mouth, or chin
	 */
	int category;
	
	/**
	 * radius of the marker 
	 */
	float radius; 

	Paint circlePaint;
	Paint pointPaint;
	
	Bitmap markerBitmap;
	
	boolean touched;
	
	/**
	 * Constructs a marker, at position (x,y) with given radius 
	 */
	public Marker(float x, float y, float radius, int category)
	{
		this.x = x;
		this.y = y;
		this.radius = radius;
		this.category = category;
		
		circlePaint = new Paint();
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStyle(Paint.Style.STROKE);
		
		pointPaint = new Paint();
		pointPaint.setColor(Color.WHITE);
		pointPaint.setStyle(Paint.Style.FILL);
		
		Log.i("sam", "Marker "); 
	}
	
	/** chin and mouth are in bitmaps*/
	
	public Marker(float x,float y,Bitmap markerBitmap,int category){
		
		this.x=x;
		this.y=y;
		this.markerBitmap=markerBitmap;
		this.category=category;
	}
	
	/**
	 * Eye markers are circles, so their height is the diameter. Mouth and chin markers use the
	 * bitmap height, so they must come from the bitmap constructor or markerBitmap is null.
	 */
	float getHeight()
	{   float height=0;
		
		if(category==CATEGORY_EYE)
			height=2*radius;
		else 
			height=markerBitmap.getHeight();
	
		return height;
	}

	float getPositionX()
	{
		return x;
	}
	
	float getPositionY()
	{
		return y;
	}
	
	boolean isTouched()
	{
		return touched;
	}

	
	boolean isTouched(float touchX, float touchY)
	{
		
		boolean touched=false;
		
		// Eye markers accept a square reaching 1.2 × radius each side of the centre: radius 10 at
		// (100,100) accepts x and y strictly between 88 and 112. Mouth and chin markers accept the
		// bitmap's axis-aligned rectangle centred on (x,y). All bounds are exclusive.
		switch(category)
		{   case CATEGORY_EYE:
			touched = (touchX > (x-radius*1.2f) && touchY > y-radius*1.2f && touchX < x+radius*1.2f && touchY < y+radius*1.2f);
			
			if(touched)
				return true;
			break;
			
		case CATEGORY_MOUTH:
			case CATEGORY_CHIN:   
				touched=(touchX > (x-markerBitmap.getWidth()/2f) && touchY > y-markerBitmap.getHeight()/2f && touchX < 
				 x+markerBitmap.getWidth()/2f && touchY < y+markerBitmap.getHeight()/2f);
			
			if(touched)
				return true;
			break;
		
		}
		// Unknown categories never count as touched.
		return false;
	}

	
	void onActionDown(float touchX, float touchY)
	{
		touched = isTouched(touchX, touchY);

		Log.d("AB","onActionDown touched "+touched);
	}
	
	/**
	 * dx and dy are offsets, not positions. The marker moves only while the last onActionDown hit
	 * it.
	 */
	void onActionMove(float dx, float dy)
	{
		Log.d("AB","onActionMove");

		if (touched)
		{
			Log.d("AB","onActionMove dx "+dx+" dy "+dy);

			x+=dx;
			y+=dy;
		}
	}
	
	void onActionUp(float touchX, float touchY)
	{
		touched = false;
		
		Log.d("AB","onActionUp touched "+touched);
	}
	
	
	void onDraw(Canvas canvas)
	{   
		switch(category)
		{
		case CATEGORY_EYE:
		
			canvas.drawCircle(x, y, radius, circlePaint);
			// The centre dot is one fifth of the ring radius.
			canvas.drawCircle(x, y, radius/5, pointPaint);	
			
			break;
			
		case CATEGORY_MOUTH:
		case CATEGORY_CHIN :
			Log.d("draw", "category mouth or chin");
			// save/restore keeps the rotation from affecting anything drawn later on this canvas.
			canvas.save();
			// Rotating about (x,y) turns the bitmap in place around the marker centre.
			canvas.rotate(BoothView.faceAngle, x, y);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(markerBitmap, x-markerBitmap.getWidth()/2f, y-markerBitmap.getHeight()/2f, paint); 
			
			canvas.restore();
			
			break;
		}
		
			Log.d("AB","marker onDraw x "+x+" y "+y+" radius "+radius);
	}
	
	
	/**
	 * Returns the input unchanged when rotation is 0 or the bitmap is null. Otherwise the input is
	 * recycled whenever a new bitmap is made, so callers must use only the returned one.
	 */
	public Bitmap rotate(Bitmap bitmap,float rotation) {
	    if (rotation != 0f && bitmap != null) {
	        final int w = bitmap.getWidth();
	        final int h = bitmap.getHeight();
	        Matrix m = new Matrix();
	        m.setRotate(rotation,(float)w/2,
	                        (float)h/2);

	        try {
	            final Bitmap b2 = Bitmap.createBitmap(
	                        bitmap, 0, 0, w, h, m, true);
	            if (bitmap != b2) {
	                bitmap.recycle();
	                bitmap = b2;
	            }

	        } catch (OutOfMemoryError ex) {
	            throw ex;
	        }
	    }

	    return bitmap;
	}

}
