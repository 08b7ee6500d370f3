/*
 * Holds a placeholder bitmap along with a weak reference to the BitmapWorkerTask loading the real
 * image, so the drawable on a view can name the task bound to that view.
 */
package com.brinoto.android.weightmeter.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class AsyncDrawable extends BitmapDrawable {
    private final WeakReference taskReference;

     public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask)
     {
         super(res, bitmap);
         taskReference = new WeakReference<BitmapWorkerTask>(
                 bitmapWorkerTask);
     }

     /**
      * Returns null once the task has been garbage collected.
      */
     public BitmapWorkerTask getTask() {
         return (BitmapWorkerTask) taskReference.get();
     }
}
