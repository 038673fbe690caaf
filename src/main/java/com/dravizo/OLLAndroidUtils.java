package com.dravizo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextPaint;

import com.google.android.gms.maps.GoogleMap;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.mainactivity.MainActivity;

public class OLLAndroidUtils {
    
    /**
     * Creates a red dot with a white border, for use as a map marker
     */
    public static Bitmap createBitmapCircleDot(Context context) {
        //init values
        int dotWidth = context.getResources().getDimensionPixelSize(R.dimen.map_dot_size);
        
        final int borderColor = AndroidUtils.getColor(context, R.color.red);
        final int borderWidth = context.getResources().getDimensionPixelSize(R.dimen.map_dot_border_size);
        final int fillColor = AndroidUtils.getColor(context, R.color.white);
        
        //create bitmap with the proper size
        Bitmap circleBitmap = Bitmap.createBitmap((int)dotWidth, (int)dotWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        // Draw the full circle in white
        paint.setColor(fillColor);
        // Integer division: a dotWidth of 25 gives centre 12 and radius 12.
        canvas.drawCircle(dotWidth / 2, dotWidth / 2, dotWidth / 2, paint);
        
        // Draw a smaller red circle inside, leaving a white border
        paint.setColor(borderColor);
        // The inner radius is half the width minus the border, so the white ring is borderWidth
        // thick.
        canvas.drawCircle(dotWidth / 2, dotWidth / 2, ((dotWidth / 2) - borderWidth), paint);
        
        return circleBitmap;
    }
    
    /**
     * Creates a treasure map icon with a yellow circle at its bottom
     */
    public static Bitmap createBitmapTreasureMapIconWithYellowCircleDot(Context context) {
        //init values
        Bitmap circleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.prize_annotation_tag);
        int iconWidth = circleBitmap.getWidth();
        int iconHeight = circleBitmap.getHeight();
        int dotWidth = context.getResources().getDimensionPixelSize(R.dimen.map_dot_size);
        final int fillColor = AndroidUtils.getColor(context, R.color.yellow);
        
        //create bitmap with the proper size
        Bitmap resultBitmap = Bitmap.createBitmap((int)iconWidth, iconHeight + dotWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        
        Paint paint = new Paint();
        paint.setColor(fillColor);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(iconWidth /2, iconHeight + dotWidth /2, dotWidth / 2, paint);
        
        // The icon is drawn after the circle, so it stays on top wherever they overlap.
        canvas.drawBitmap(circleBitmap, 0, 0, null);
        return resultBitmap;
    }
    
    /**
     * Creates the "You" bubble icon for the map, with a branding colored circle below it
     */
    public static Bitmap createBitmapYouBlueCircleAndBubble(Context context) {
        //init values
        Resources resources = context.getResources();
        String text = resources.getText(R.string.you).toString();
        
        Bitmap circleBitmap = BitmapFactory.decodeResource(resources, R.drawable.prize_annotation_you);
        
        int iconWidth = circleBitmap.getWidth();
        int iconHeight = circleBitmap.getHeight();
        int dotWidth = context.getResources().getDimensionPixelSize(R.dimen.map_dot_size);
        int fillColor = AppBranding.getBrandingColorForUIControl(context);
        
        //create bitmap with the proper size
        int textSize = iconHeight / 2;
        Bitmap resultBitmap = Bitmap.createBitmap((int)iconWidth, iconHeight + dotWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        
        TextPaint paint = new TextPaint();
        paint.setTypeface(Fonts.getOpenSansRegular(context));
        
        //set color and draw
        paint.setColor(fillColor);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The circle uses the branding colour and must be drawn before the paint switches to white
        // for the text.
        canvas.drawCircle(iconWidth /2, iconHeight + dotWidth /2, dotWidth / 2, paint);
        canvas.drawBitmap(circleBitmap, 0, 0, null);
        
        Rect bounds = new Rect();
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), bounds);
        
        // bounds.right approximates the text width, so subtracting half of it centres the text
        // horizontally.
        canvas.drawText(text, iconWidth / 2 - bounds.right / 2, 5 * iconHeight / 9, paint);
        return resultBitmap;
    }
    
    /**
     * Same as createBitmapYouBlueCircleAndBubble, using the "You" icon with the treasure sign
     */
    public static Bitmap createBitmapYouBlueCircleAndBubbleWithTreasure(Context context) {
        //init values
        Resources resources = context.getResources();
        String text = resources.getText(R.string.you).toString();
        
        Bitmap circleBitmap = BitmapFactory.decodeResource(resources, R.drawable.prize_annotation_you_plus);
        
        int iconWidth = circleBitmap.getWidth();
        int iconHeight = circleBitmap.getHeight();
        int dotWidth = context.getResources().getDimensionPixelSize(R.dimen.map_dot_size);
        int fillColor = AppBranding.getBrandingColorForUIControl(context);
        
        //create bitmap with the proper size
        int textSize = iconHeight / 2;
        Bitmap resultBitmap = Bitmap.createBitmap((int)iconWidth, iconHeight + dotWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        
        TextPaint paint = new TextPaint();
        paint.setTypeface(Fonts.getOpenSansRegular(context));
        
        //set color and draw
        paint.setColor(fillColor);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(iconWidth /2, iconHeight + dotWidth /2, dotWidth / 2, paint);
        canvas.drawBitmap(circleBitmap, 0, 0, null);
        
        Rect bounds = new Rect();
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), bounds);
        
        // The text here is placed at fixed fractions of the icon, left of centre, rather than
        // centred.
        canvas.drawText(text, iconWidth / 7, 7 * iconHeight / 9, paint);
        return resultBitmap;
    }
    
    
    /**
     * Helper method that attempt to enable google map location.
     * If the location permission is not granted yet, it is requested when the my location button is clicked.
     */
    public static void enableGoogleMapLocation(final MainActivity _mainActivity, final @NonNull GoogleMap _map) {
    	final Runnable attemptEnableMyLocation = new Runnable() {
			@Override
			public void run() {
				try {
					// Any failure is only logged, so the map is left without the location layer.
					_map.setMyLocationEnabled(true);
				} catch (Throwable e) {
                    e.printStackTrace();
                }
			}
		};
		
		if(_mainActivity.getPermissionsManager().hasPermission(1)) {
			attemptEnableMyLocation.run();
		}
		else {
			final Runnable permissionGrantedRunnable = new Runnable() {
				@Override
				public void run() {
					//If we just got the permission, we can remove the onMyLocationButton listener
					//and proceed to enable my location
					_map.setOnMyLocationButtonClickListener(null);
					attemptEnableMyLocation.run();
				}
			};
			//Permission not granted.. let's install an on my location button click listener
            _map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
				@Override
				public boolean onMyLocationButtonClick() {
					_mainActivity.getPermissionsManager().runActionWithPermission(1, true, permissionGrantedRunnable);
					//return false so that normal onMyLocationButton process will still happen
					return false;
				}
            });
		}
    }
}
