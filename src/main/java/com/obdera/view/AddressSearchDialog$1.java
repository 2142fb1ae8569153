package com.obdera.view;

/**
 * 监听省选择项改变刷新城市
 */
class AddressSearchDialog$1 extends WheelView$OnWheelViewListener {
	final AddressSearchDialog dialog;

	AddressSearchDialog$1(AddressSearchDialog addresssearchdialog) {
		super();
		this.dialog = addresssearchdialog;
	}

	@Override
	public void onSelected(int selectedIndex, String item) {
		// Only user scrolling reloads cities; programmatic selection is skipped.
		if (this.dialog.wvProvince.isMoved) {//属于用户手动滑动
			// Wheel indices run one ahead of the list, so selectedIndex 1 is provinces.get(0).
			int provinceId = this.dialog.provinces.get(selectedIndex - 1).getCode();
			// Reset before the new list is set so the old index is not kept.
			this.dialog.wvCity.setSeletion(0);//重置城市控件选中line
			this.dialog.wvCity.setItems(this.dialog.getCites(provinceId));//设置城市控件新内容
		}
	}
}
