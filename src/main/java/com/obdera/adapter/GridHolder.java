package com.obdera.adapter;

import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Fields for a row with a GridView, five texts and two buttons.
 */
class GridHolder {
    GridView gridView;
    TextView textOne;
    TextView textTwo;
    TextView textThree;
    TextView textFour;
    TextView textFive;
    Button confirmButton;
    ImageButton actionButton;
}
