/*
 * Reads the scaled density from the given context's display metrics into a local value.
 */
package com.hookedonplay.decoviewlib.c;

import android.content.Context;
import android.util.DisplayMetrics;

public class a {
  public static void a(Context context) {
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      float scale = dm.scaledDensity;
  }
}
