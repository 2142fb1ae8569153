package com.obdera.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.obdera.util.AppUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Rounds the loaded picture's corners with radius 2. super runs first, and then the rounded copy
 * replaces the picture the loader displayed.
 */
class GoodsSearchAdapter$1 extends SimpleImageLoadingListener
{
  final GoodsSearchAdapter adapter;
  final RelativeRowHolder holder;

  GoodsSearchAdapter$1(GoodsSearchAdapter adapter, RelativeRowHolder holder)
  {
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
  {
    super.onLoadingComplete(imageUri, view, loadedImage);
    Bitmap roundedBitmap = AppUtils.getRoundedCornerBitmap(loadedImage, 2);
    this.holder.iconImage.setImageBitmap(roundedBitmap);
  }
}
