package com.obdera.adapter;

public abstract interface GoodsListAdapter$OnChangeListener
{
  /**
   * location is the count button's screen position and size its width and height. Both are null
   * after a reduce.
   */
  public abstract void onCountChange(int[] location, float price, int[] size);
}
