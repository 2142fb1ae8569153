package com.obdera.adapter;

public abstract interface GoodsSearchAdapter$OnChangeListener
{
  /**
   * Called after a search row's goods were written to the cart, just before the market screen
   * opens.
   */
  public abstract void onChange();
}
