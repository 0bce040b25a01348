/*
 * Builds StateListDrawable selectors from up to four images, for the pressed, focused,
 * window-focused and default looks. The resource-id and Bitmap overloads first turn each argument
 * into a Drawable, mapping -1 or null to null, then pass all four to the Drawable overload. That
 * overload registers state rules in a fixed order. StateListDrawable shows the first rule whose
 * states all match the view, so this order decides which image wins.
 */
package com.obmemex.gz.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class StateListDrawableUtils {
    
    private StateListDrawableUtils () {
    }
    
    /**
     * -1 means no image. Any other id goes through Resources.getDrawable, which throws
     * Resources.NotFoundException for an unknown id.
     */
    public static Drawable getDrawable (Context context, int drawableResId) {
        return drawableResId == -1 ? null : context.getResources ().getDrawable (drawableResId);
    }
    
    public static Drawable getDrawable (Context context, Bitmap bitmap) {
        // Passing the context's Resources lets the BitmapDrawable scale to the display density.
        return bitmap == null ? null : new BitmapDrawable (context.getResources (), bitmap);
    }
    
    /**
     * Pass -1 for any image that is not wanted.
     */
    public static StateListDrawable newSimpleDrawableSelector (
                                        Context context, 
                                        int pressedDrawableResource, 
                                        int focusedDrawableResource, 
                                        int windowFocusedDrawableResource, 
                                        int defaultDrawableResource) {
        
        Drawable pressedDrawable = StateListDrawableUtils.getDrawable (context, pressedDrawableResource);
        Drawable focusedDrawable = StateListDrawableUtils.getDrawable (context, focusedDrawableResource);
        Drawable windowFocusedDrawable = StateListDrawableUtils.getDrawable (context, windowFocusedDrawableResource);
        Drawable normalDrawable = StateListDrawableUtils.getDrawable (context, defaultDrawableResource);
        
        return StateListDrawableUtils.newSimpleDrawableSelector (
                context, 
                pressedDrawable, focusedDrawable, windowFocusedDrawable, normalDrawable);
    }
    
    public static StateListDrawable newSimpleDrawableSelector (
                                        Context context, 
                                        Bitmap pressedBitmap, 
                                        Bitmap focusedBitmap, 
                                        Bitmap windowFocusedBitmap, 
                                        Bitmap defaultBitmap) {
        
        Drawable pressedDrawable = StateListDrawableUtils.getDrawable (context, pressedBitmap);
        Drawable focusedDrawable = StateListDrawableUtils.getDrawable (context, focusedBitmap);
        Drawable windowFocusedDrawable = StateListDrawableUtils.getDrawable (context, windowFocusedBitmap);
        Drawable normalDrawable = StateListDrawableUtils.getDrawable (context, defaultBitmap);
        
        return StateListDrawableUtils.newSimpleDrawableSelector (
                context, 
                pressedDrawable, focusedDrawable, windowFocusedDrawable, normalDrawable);
    }
    
    public static StateListDrawable newSimpleDrawableSelector (
                                        Context context, 
                                        Drawable pressedDrawable, 
                                        Drawable focusedDrawable, 
                                        Drawable windowFocusedDrawable, 
                                        Drawable defaultDrawable) {
        StateListDrawable drawable = new StateListDrawable ();
        // Added even when pressedDrawable is null, so a pressed, enabled view still matches this
        // rule and then shows no image.
        drawable.addState (new int[] { android.R.attr.state_pressed, 
                                       android.R.attr.state_enabled }, 
                                       pressedDrawable);
        // Must come before the enabled-only rule below, which would otherwise match every enabled
        // view first and hide the focused image.
        if (focusedDrawable != null) {
            drawable.addState (new int[] { android.R.attr.state_enabled, 
                                           android.R.attr.state_focused }, 
                                           focusedDrawable);
        }
        // Every enabled view that reaches this point matches here, for example an enabled, focused
        // view when focusedDrawable is null.
        drawable.addState (new int[] { android.R.attr.state_enabled }, 
                                       defaultDrawable);
        if (focusedDrawable != null) {
            // Reached only by focused views that are not enabled.
            drawable.addState (new int[] { android.R.attr.state_focused }, focusedDrawable);
        }
        if (windowFocusedDrawable != null) {
            // Only disabled views get this far, since every enabled view matched an earlier rule,
            // so this applies to a disabled view whose window has focus.
            drawable.addState (new int[] { android.R.attr.state_window_focused }, windowFocusedDrawable);
        }
        // WILD_CARD matches any state set, so it is the fallback for everything left, such as a
        // disabled view in a window without focus.
        drawable.addState (StateSet.WILD_CARD, defaultDrawable);
        return drawable;
    }
}
