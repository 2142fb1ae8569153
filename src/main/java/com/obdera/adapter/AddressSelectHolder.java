package com.obdera.adapter;

import android.widget.TextView;

/**
 * Fields for four text views of one row.
 */
class AddressSelectHolder {
	TextView receiverText;
	TextView telText;
	TextView addressText;
	TextView locatedText;

}
