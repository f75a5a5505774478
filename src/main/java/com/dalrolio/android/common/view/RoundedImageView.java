/*
 * Draws the image set on this ImageView as a circle. Each setImage* override keeps a Bitmap of the
 * new content, and onDraw fills a circle whose diameter is the smaller view side. The circle is
 * painted through a BitmapShader whose matrix scales and centres the bitmap so that it covers that
 * square. The diameter is only known after the first draw, so the shader is rebuilt when a new
 * image arrives after that point or when onDraw sees the diameter change.
 */
package com.dalrolio.android.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
	/**
	 * Anti-aliasing is turned on in init so the circle edge is smoothed; the shader is set on this
	 * paint at every draw.
	 */
	private Paint paint;
	private Bitmap bitmap;
	private BitmapShader shader;
	/**
	 * Smaller of width and height at the last draw. It is 0 until the first draw with a non-zero
	 * size, and the setImage* methods use that to avoid building a shader too early.
	 */
	private int diameter;

	public RoundedImageView(Context context) {
		super(context);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		this.paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn without a non-empty bitmap, and super.onDraw is never called, so the
		// normal ImageView image never shows.
		if(null != bitmap && bitmap.getHeight() != 0 && bitmap.getWidth() != 0) {
			int diameterOld = diameter;
			diameter = (getWidth() < getHeight()) ? getWidth() : getHeight();

			// Rebuilding only when the size changes keeps a new shader and matrix out of every
			// frame. The first sized draw always rebuilds, because the old diameter was 0.
			if(diameterOld != diameter)
				updateShader();

			paint.setShader(shader);
			// The circle sits in the top-left diameter square: diameter 80 gives centre (40, 40)
			// and radius 40, and on a wider view the space to the right stays empty.
			int centre = diameter / 2;
			canvas.drawCircle(centre, centre, diameter / 2, paint);
		}
	}
	
	@Override
    public void setImageURI(Uri uri){
        super.setImageURI(uri);
        // If the drawable is not a BitmapDrawable and has no positive intrinsic size, bitmap
        // becomes null, updateShader returns early, and onDraw then draws nothing.
        bitmap = drawableToBitmap(getDrawable());
        if(diameter > 0)
        	updateShader();
    }

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		bitmap = drawableToBitmap(getDrawable());
		if(diameter > 0)
        	updateShader();//adjust the bitmap to roundedImageView
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = drawableToBitmap(getDrawable());
		if(diameter > 0)
        	updateShader();
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// The bitmap is used as given; a null bm leaves the view blank.
		bitmap = bm;
		if(diameter > 0)
        	updateShader();
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height goes through the +2 variant, so with equal specs the width wins: two EXACTLY 100
        // specs give width 100 and height 102, so the view is 100 by 100. Taking the minimum
        // always makes the view square.
        int width = measureSize(widthMeasureSpec);
        int height = measureSizeWithBorder(heightMeasureSpec);

        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }
    
    private int measureSize(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            return specSize;
        } else {
            // UNSPECIFIED falls back to the last drawn diameter, which is 0 before any draw.
            return diameter;
        }
    }
    
    private int measureSizeWithBorder(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            return specSize+2;
        } else {
            return diameter+2;
        }
    }
	
	/**
	 * Returns the drawable's own bitmap for a BitmapDrawable. Any other drawable with a positive
	 * intrinsic size is drawn into a new ARGB_8888 bitmap of that size. A null drawable or a
	 * non-positive width or height gives null.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
 
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                return bitmapDrawable.getBitmap();
            }
 
            if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return bitmap;
            } else {
                try {
	                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	                Canvas canvas = new Canvas(bitmap);
	                // Setting the bounds to the whole canvas makes the drawable fill the new
	                // bitmap instead of drawing at whatever bounds it had.
	                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	                drawable.draw(canvas);
                } catch (OutOfMemoryError e) { //if the bitmap was too large, return a null
                	return null;
                }
            }
        }
        
        return bitmap;
    }
 
    /**
     * Builds the shader from the current bitmap. Unless the bitmap is already exactly diameter by
     * diameter, it also sets a matrix that scales the bitmap to cover the square and centres the
     * overflow. A null bitmap leaves the old shader in place.
     */
    public void updateShader() {
    	if(null == bitmap)
    		return;
    	
    	shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    	
    	int bw = bitmap.getWidth();
    	int bh = bitmap.getHeight();
    	if(diameter == bw && diameter == bh) {
    		return;
    	}
    	         
    	Matrix matrix = new Matrix();

        float scale;
        float dx = 0, dy = 0;

        int dw = bitmap.getWidth();
        int dh = bitmap.getHeight();
        int vw = diameter;
        int vh = diameter;
        
        // Compares aspect ratios without division. For a 200x100 bitmap and diameter 50, 200*50 >
        // 50*100, so scale = 50/100 = 0.5 and dx = (50 - 100) * 0.5 = -25. A relatively taller
        // bitmap is instead scaled to the width and shifted up.
        if (dw * vh > vw * dh) {
             scale = (float) vh / (float)dh;
             dx = (vw - dw * scale) * 0.5f;
        } else {
            scale = (float) vw / (float) dw;
            dy = (vh - dh * scale) * 0.5f;
        }

        matrix.setScale(scale, scale);
        // The offsets are rounded by adding 0.5 and casting. The cast truncates toward zero, so dx
        // -25 becomes -24.
        matrix.postTranslate((int)(dx+0.5f), (int)(dy+0.5f));    
 
        shader.setLocalMatrix(matrix);
    }
}
