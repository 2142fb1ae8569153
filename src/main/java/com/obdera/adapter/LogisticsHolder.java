/*
 * Package-private view holder for one logistics timeline entry: time, dot image, message,
 * connecting line and courier contact views.
 */
package com.obdera.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class LogisticsHolder {
    TextView logisticsTimeText;
    ImageView timeDotImage;
    TextView courierText;
    TextView phoneText;
    TextView logisticsMsgText;
    View lineView;
    LinearLayout contactLayout;
}
