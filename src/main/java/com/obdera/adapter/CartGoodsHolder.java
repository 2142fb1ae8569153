/*
 * Package-private view holder caching the name and number views of one cart goods line.
 */
package com.obdera.adapter;

import android.widget.TextView;

class CartGoodsHolder {
    TextView goodsNameText;
    TextView goodsNumberText;
}
