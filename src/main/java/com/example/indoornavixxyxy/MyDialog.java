/*
 * Shows a borderless, transparent dialog as soon as it is constructed, sized to the full display
 * width and a fixed 640 pixel height, and positioned from the top-left corner so that its
 * horizontal centre sits on the given x.
 */
package com.example.indoornavixxyxy;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class MyDialog extends Dialog { 
    private Window window=null;  
    public MyDialog(Context context, int layoutResID, int x, int y, String[] title) {  
        super(context);     
        window=getWindow();  
        // Window features must be requested before setContentView, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);   
        this.setContentView(layoutResID);  
        Display mm= getWindow().getWindowManager().getDefaultDisplay();
        int width= mm.getWidth();
	    windowDeploy(width, 640, x, y);  
	    show();   
    } 
    public void windowDeploy(int dialog_width, int dialog_height, int dialog_x, int dialog_y) {  
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wl = window.getAttributes();    
        wl.width=dialog_width;
        wl.height=dialog_height; 
        wl.gravity = Gravity.LEFT|Gravity.TOP;  
        // With LEFT|TOP gravity, x is an offset from the left edge, so subtracting half the width
        // centres the dialog on dialog_x; width 720 and x 360 give offset 0.
        wl.x=dialog_x-dialog_width/2;
        wl.y=dialog_y;
        window.setAttributes(wl); 
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true); 
    } 
   
}
