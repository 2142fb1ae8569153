/*
 * Package-private view holder for an order row: a GridView of its goods, state, id, market, time
 * and price texts, plus action and delete buttons.
 */
package com.obdera.adapter;

import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

class OrderHolder {
    GridView goodsGrid;
    TextView stateText;
    TextView orderIdText;
    TextView marketNameText;
    TextView timeText;
    TextView priceText;
    Button functionButton;
    ImageButton deleteButton;
}
