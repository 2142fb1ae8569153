package com.obdera.view;

import com.obdera.bean.City;
import com.obdera.bean.Province;

public interface AddressSearchDialog$OnAddressSelectedListener {

	/**
	 * city is null when the chosen province showed no cities.
	 */
	public void onSelected(Province province, City city);
}
